/*
 * Lists the calls a presenter can make on the editor fragment. EditorFragmentView$$State
 * implements each of them by queuing a command and forwarding it to attached views.
 */
package com.fenvevo.fenvevo2.fragments.editorFragment;

import com.fenvevo.fenvevo2.model.tools.Tool;

import java.util.List;

import moxy.MvpView;
import moxy.viewstate.strategy.OneExecutionStateStrategy;
import moxy.viewstate.strategy.StateStrategyType;

/**
 * Because this annotation is on the interface, every method uses OneExecutionStateStrategy. A call
 * is kept until it reaches a view once and is then dropped.
 */
@StateStrategyType(OneExecutionStateStrategy.class)
public interface EditorFragmentView extends MvpView {
    void setVisibilityGifPanel(boolean flag);

    void setToolListForAdapter(List<Tool> toolList);

    void updateGifPanelAdapter(int newPosition, boolean isMoving);

    void setDrawMode();

    void setEraseMode();

    void setSizePoint(int sizePoint);

    void addNewSlide();

    void startEraseDialog();

    void setRealtimeMode(boolean isOn);

    void rotateBitmap();

    void setUndoRedo(boolean isOn);

    void setPipetteMode();

    void setFillColor();

    void startTextDialog();

    void stopPlayTicker();

    void showColorPicPanel(boolean flag);

    void setColorAfterEraseMode();

    void stopPlayGif();

    void switchTextToDraw();
}
