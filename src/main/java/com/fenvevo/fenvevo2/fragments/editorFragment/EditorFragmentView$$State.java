/*
 * Records each call the presenter makes on the editor fragment's view and passes it on to every
 * attached view. Each public method wraps its arguments in a ViewCommand and hands it to
 * viewCommands.beforeApply. If no view is attached it returns at that point; otherwise it calls
 * the same method on each attached view and then calls afterApply. Every command uses
 * OneExecutionStateStrategy. Under Moxy, that means a call made while no view is attached stays
 * queued and is replayed when a view attaches, and a call already delivered is dropped rather than
 * repeated. The nested command classes' apply methods carry out that replay.
 */
package com.fenvevo.fenvevo2.fragments.editorFragment;

import com.fenvevo.fenvevo2.model.tools.Tool;

import java.util.List;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

/**
 * Acts as the view from the presenter's side; the views set and the viewCommands queue come from
 * MvpViewState, which Moxy updates as views attach and detach.
 */
public class EditorFragmentView$$State extends MvpViewState<EditorFragmentView> implements EditorFragmentView {
    public void setVisibilityGifPanel(boolean flag) {
        SetVisibilityGifPanelCommand command = new SetVisibilityGifPanelCommand(flag);
        // beforeApply has to run before the hasNotView check, because it puts the command in the
        // queue. With no view attached, that queued command is the only thing that keeps the call
        // for later.
        viewCommands.beforeApply(command);
        // Returning here skips afterApply, so the command stays queued. For example, a call made
        // while the fragment is detached (views empty) runs once when the next view attaches.
        if (hasNotView()) return;
        // Attached views get the call directly rather than through the command's apply; with two
        // views attached, each one receives it once.
        for (EditorFragmentView view : views) {
            view.setVisibilityGifPanel(flag);
        }
        // Under OneExecutionStateStrategy, afterApply takes the command back out of the queue, so
        // a view created later does not receive this call a second time.
        viewCommands.afterApply(command);
    }

    public void setToolListForAdapter(List<Tool> toolList) {
        // The command holds the same List reference the caller passed in. A change made to that
        // list before a queued replay is what the view receives.
        SetToolListForAdapterCommand command = new SetToolListForAdapterCommand(toolList);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (EditorFragmentView view : views) {
            view.setToolListForAdapter(toolList);
        }
        viewCommands.afterApply(command);
    }

    public void updateGifPanelAdapter(int newPosition, boolean isMoving) {
        // Arguments are stored positionally: newPosition becomes the command's position and
        // isMoving becomes moveToActivePosition.
        UpdateGifPanelAdapterCommand command = new UpdateGifPanelAdapterCommand(newPosition, isMoving);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (EditorFragmentView view : views) {
            view.updateGifPanelAdapter(newPosition, isMoving);
        }
        viewCommands.afterApply(command);
    }

    public void setDrawMode() {
        // Commands without arguments still get a new instance for each call, so two setDrawMode
        // calls made while detached are queued and replayed twice.
        SetDrawModeCommand command = new SetDrawModeCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (EditorFragmentView view : views) {
            view.setDrawMode();
        }
        viewCommands.afterApply(command);
    }

    public void setEraseMode() {
        SetEraseModeCommand command = new SetEraseModeCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (EditorFragmentView view : views) {
            view.setEraseMode();
        }
        viewCommands.afterApply(command);
    }

    public void setSizePoint(int sizePoint) {
        // The int is passed through as given; no range check is made anywhere on this path.
        SetSizePointCommand command = new SetSizePointCommand(sizePoint);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (EditorFragmentView view : views) {
            view.setSizePoint(sizePoint);
        }
        viewCommands.afterApply(command);
    }

    public void addNewSlide() {
        AddNewSlideCommand command = new AddNewSlideCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (EditorFragmentView view : views) {
            view.addNewSlide();
        }
        viewCommands.afterApply(command);
    }

    public void startEraseDialog() {
        // Dialog requests follow the same queue rule: if this is called while detached, the dialog
        // request reaches the view when it attaches rather than being lost.
        StartEraseDialogCommand command = new StartEraseDialogCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (EditorFragmentView view : views) {
            view.startEraseDialog();
        }
        viewCommands.afterApply(command);
    }

    public void setRealtimeMode(boolean isOn) {
        SetRealtimeModeCommand command = new SetRealtimeModeCommand(isOn);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (EditorFragmentView view : views) {
            view.setRealtimeMode(isOn);
        }
        viewCommands.afterApply(command);
    }

    public void rotateBitmap() {
        RotateBitmapCommand command = new RotateBitmapCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (EditorFragmentView view : views) {
            view.rotateBitmap();
        }
        viewCommands.afterApply(command);
    }

    public void setUndoRedo(boolean isOn) {
        // The isOn value is carried in the command's undo field.
        SetUndoRedoCommand command = new SetUndoRedoCommand(isOn);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (EditorFragmentView view : views) {
            view.setUndoRedo(isOn);
        }
        viewCommands.afterApply(command);
    }

    public void setPipetteMode() {
        SetPipetteModeCommand command = new SetPipetteModeCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (EditorFragmentView view : views) {
            view.setPipetteMode();
        }
        viewCommands.afterApply(command);
    }

    public void setFillColor() {
        SetFillColorCommand command = new SetFillColorCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (EditorFragmentView view : views) {
            view.setFillColor();
        }
        viewCommands.afterApply(command);
    }

    public void startTextDialog() {
        StartTextDialogCommand command = new StartTextDialogCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (EditorFragmentView view : views) {
            view.startTextDialog();
        }
        viewCommands.afterApply(command);
    }

    public void stopPlayTicker() {
        StopPlayTickerCommand command = new StopPlayTickerCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (EditorFragmentView view : views) {
            view.stopPlayTicker();
        }
        viewCommands.afterApply(command);
    }

    public void showColorPicPanel(boolean flag) {
        ShowColorPicPanelCommand command = new ShowColorPicPanelCommand(flag);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (EditorFragmentView view : views) {
            view.showColorPicPanel(flag);
        }
        viewCommands.afterApply(command);
    }

    public void setColorAfterEraseMode() {
        SetColorAfterEraseModeCommand command = new SetColorAfterEraseModeCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (EditorFragmentView view : views) {
            view.setColorAfterEraseMode();
        }
        viewCommands.afterApply(command);
    }

    public void stopPlayGif() {
        StopPlayGifCommand command = new StopPlayGifCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (EditorFragmentView view : views) {
            view.stopPlayGif();
        }
        viewCommands.afterApply(command);
    }

    public void switchTextToDraw() {
        SwitchTextToDrawCommand command = new SwitchTextToDrawCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (EditorFragmentView view : views) {
            view.switchTextToDraw();
        }
        viewCommands.afterApply(command);
    }

    /**
     * Replays switchTextToDraw on a view that attaches while this command is still queued; the tag
     * passed to super matches the method name.
     */
    public class SwitchTextToDrawCommand extends ViewCommand<EditorFragmentView> {
        SwitchTextToDrawCommand() {
            super("switchTextToDraw", OneExecutionStateStrategy.class);
        }

        public void apply(EditorFragmentView mvpView) {
            mvpView.switchTextToDraw();
        }
    }

    public class StopPlayGifCommand extends ViewCommand<EditorFragmentView> {
        StopPlayGifCommand() {
            super("stopPlayGif", OneExecutionStateStrategy.class);
        }

        public void apply(EditorFragmentView mvpView) {
            mvpView.stopPlayGif();
        }
    }

    public class SetColorAfterEraseModeCommand extends ViewCommand<EditorFragmentView> {
        SetColorAfterEraseModeCommand() {
            super("setColorAfterEraseMode", OneExecutionStateStrategy.class);
        }

        public void apply(EditorFragmentView mvpView) {
            mvpView.setColorAfterEraseMode();
        }
    }

    public class ShowColorPicPanelCommand extends ViewCommand<EditorFragmentView> {
        /**
         * Holds the flag given to showColorPicPanel; apply passes it back unchanged.
         */
        public final boolean visible;

        ShowColorPicPanelCommand(boolean visible) {
            super("showColorPicPanel", OneExecutionStateStrategy.class);
            this.visible = visible;
        }

        public void apply(EditorFragmentView mvpView) {
            mvpView.showColorPicPanel(visible);
        }
    }

    public class StopPlayTickerCommand extends ViewCommand<EditorFragmentView> {
        StopPlayTickerCommand() {
            super("stopPlayTicker", OneExecutionStateStrategy.class);
        }

        public void apply(EditorFragmentView mvpView) {
            mvpView.stopPlayTicker();
        }
    }

    public class StartTextDialogCommand extends ViewCommand<EditorFragmentView> {
        StartTextDialogCommand() {
            super("startTextDialog", OneExecutionStateStrategy.class);
        }

        public void apply(EditorFragmentView mvpView) {
            mvpView.startTextDialog();
        }
    }

    public class SetFillColorCommand extends ViewCommand<EditorFragmentView> {
        SetFillColorCommand() {
            super("setFillColor", OneExecutionStateStrategy.class);
        }

        public void apply(EditorFragmentView mvpView) {
            mvpView.setFillColor();
        }
    }

    public class SetPipetteModeCommand extends ViewCommand<EditorFragmentView> {
        SetPipetteModeCommand() {
            super("setPipetteMode", OneExecutionStateStrategy.class);
        }

        public void apply(EditorFragmentView mvpView) {
            mvpView.setPipetteMode();
        }
    }

    public class SetUndoRedoCommand extends ViewCommand<EditorFragmentView> {
        /**
         * Holds the isOn value given to setUndoRedo; apply passes it back as that same argument.
         */
        public final boolean undo;

        SetUndoRedoCommand(boolean undo) {
            super("setUndoRedo", OneExecutionStateStrategy.class);
            this.undo = undo;
        }

        public void apply(EditorFragmentView mvpView) {
            mvpView.setUndoRedo(undo);
        }
    }

    public class RotateBitmapCommand extends ViewCommand<EditorFragmentView> {
        RotateBitmapCommand() {
            super("rotateBitmap", OneExecutionStateStrategy.class);
        }

        public void apply(EditorFragmentView mvpView) {
            mvpView.rotateBitmap();
        }
    }

    public class SetRealtimeModeCommand extends ViewCommand<EditorFragmentView> {
        /**
         * Holds the isOn value given to setRealtimeMode.
         */
        public final boolean realtime;

        SetRealtimeModeCommand(boolean realtime) {
            super("setRealtimeMode", OneExecutionStateStrategy.class);
            this.realtime = realtime;
        }

        public void apply(EditorFragmentView mvpView) {
            mvpView.setRealtimeMode(realtime);
        }
    }

    public class StartEraseDialogCommand extends ViewCommand<EditorFragmentView> {
        StartEraseDialogCommand() {
            super("startEraseDialog", OneExecutionStateStrategy.class);
        }

        public void apply(EditorFragmentView mvpView) {
            mvpView.startEraseDialog();
        }
    }

    public class AddNewSlideCommand extends ViewCommand<EditorFragmentView> {
        AddNewSlideCommand() {
            super("addNewSlide", OneExecutionStateStrategy.class);
        }

        public void apply(EditorFragmentView mvpView) {
            mvpView.addNewSlide();
        }
    }

    public class SetSizePointCommand extends ViewCommand<EditorFragmentView> {
        /**
         * Holds the sizePoint value given to setSizePoint, replayed unchanged.
         */
        public final int size;

        SetSizePointCommand(int size) {
            super("setSizePoint", OneExecutionStateStrategy.class);
            this.size = size;
        }

        public void apply(EditorFragmentView mvpView) {
            mvpView.setSizePoint(size);
        }
    }

    public class SetEraseModeCommand extends ViewCommand<EditorFragmentView> {
        SetEraseModeCommand() {
            super("setEraseMode", OneExecutionStateStrategy.class);
        }

        public void apply(EditorFragmentView mvpView) {
            mvpView.setEraseMode();
        }
    }

    public class SetDrawModeCommand extends ViewCommand<EditorFragmentView> {
        SetDrawModeCommand() {
            super("setDrawMode", OneExecutionStateStrategy.class);
        }

        public void apply(EditorFragmentView mvpView) {
            mvpView.setDrawMode();
        }
    }

    /**
     * The fields are declared in a different order from the constructor parameters, but apply
     * passes position first, matching updateGifPanelAdapter's signature.
     */
    public class UpdateGifPanelAdapterCommand extends ViewCommand<EditorFragmentView> {
        public final boolean moveToActivePosition;
        public final int position;

        UpdateGifPanelAdapterCommand(int position, boolean moveToActivePosition) {
            super("updateGifPanelAdapter", OneExecutionStateStrategy.class);
            this.position = position;
            this.moveToActivePosition = moveToActivePosition;
        }

        public void apply(EditorFragmentView mvpView) {
            mvpView.updateGifPanelAdapter(position, moveToActivePosition);
        }
    }

    public class SetToolListForAdapterCommand extends ViewCommand<EditorFragmentView> {
        /**
         * Refers to the caller's list rather than a copy, so a replay sees the list's contents at
         * replay time.
         */
        public final List<Tool> toolList;

        SetToolListForAdapterCommand(List<Tool> toolList) {
            super("setToolListForAdapter", OneExecutionStateStrategy.class);
            this.toolList = toolList;
        }

        public void apply(EditorFragmentView mvpView) {
            mvpView.setToolListForAdapter(toolList);
        }
    }

    public class SetVisibilityGifPanelCommand extends ViewCommand<EditorFragmentView> {
        /**
         * Holds the flag given to setVisibilityGifPanel; apply sends it to whichever view attaches
         * while this command is queued.
         */
        public final boolean visibility;

        SetVisibilityGifPanelCommand(boolean visibility) {
            super("setVisibilityGifPanel", OneExecutionStateStrategy.class);
            this.visibility = visibility;
        }

        public void apply(EditorFragmentView mvpView) {
            mvpView.setVisibilityGifPanel(visibility);
        }
    }
}
