/*
 * Runs a Tetris game built around MainActivity.device and driven by on-screen controls. Direction
 * callbacks from TetrisControl and the action and pause buttons go to the current Tetris instance.
 * That instance reports score changes back through newScore. Each onStart builds and starts a new
 * game, and onStop halts it by setting gameOver and cancelling its timer, so the handlers check
 * game for null. onDestroy asks the device connector to turn the screen on and then to show the
 * last picture.
 */
package com.fenvevo.fenvevo2.ui.tetrisActivity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvevo.fenvevo2.R;
import com.fenvevo.fenvevo2.app.App;
import com.fenvevo.fenvevo2.bluetooth.RxDeviceConnector;
import com.fenvevo.fenvevo2.tetris.Tetris;
import com.fenvevo.fenvevo2.ui.mainActivity.MainActivity;
import com.fenvevo.fenvevo2.visualcomponents.TetrisControl;

public class TetrisActivity extends AppCompatActivity implements TetrisControl.TetrisControlInterface, Tetris.ScoreListener{
    private RxDeviceConnector rxDeviceConnector;
    private TextView score;
    private Button exit_button;
    private ToggleButton pause_button;
    private ImageButton action;
    private TetrisControl tetrisControl;
    private Tetris game;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_tetris);
        // The connector is the app-wide one from App and is used here only in onDestroy.
        rxDeviceConnector = App.Companion.getRxDeviceConnector();
        initComponents();
    }
    private void initComponents(){
        score = findViewById(R.id.tetris_score);
        score.setText("Score : 0");
        score.setTypeface(Typeface.createFromAsset(getAssets(), "font/SubwayTicker.ttf"));
        tetrisControl = findViewById(R.id.tetris_control);
        tetrisControl.setListener(this);
        action = findViewById(R.id.tetris_action);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (game!=null) game.interactKeyAction();
            }
        });
        pause_button = findViewById(R.id.tetris_pause_button);
        pause_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (game!=null) game.pauseKeyAction();
            }
        });

        exit_button = findViewById(R.id.tetris_exit_button);
        exit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TetrisActivity.this.finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start builds a new game, so coming back after onStop begins a fresh game rather
        // than resuming the old one.
        game = new Tetris(MainActivity.device, TetrisActivity.this);
        game.startGame();
    }

    @Override
    protected void onStop() {
        // Setting gameOver and cancelling the timer together halt the game. The next onStart
        // replaces this instance.
        game.gameOver = true;
        game.timer.cancel();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The screen-mode call sits inside the callback given to turnOnScreen, so it follows that
        // call rather than running alongside it.
        rxDeviceConnector.turnOnScreen(()->{
            rxDeviceConnector.setScreenModeWithLastPicture(()->{});
        });
    }

    @Override
    public void leftPressed() {
        if (game!=null) game.leftKeyAction();
    }

    @Override
    public void rightPressed() {
        if (game!=null) game.rightKeyAction();
    }

    @Override
    public void upPressed() {
        if (game!=null) game.upKeyAction();
    }

    @Override
    public void downPressed(int v) {
        // The int from TetrisControl is passed through unchanged to downKeyAction.
        if (game!=null) game.downKeyAction(v);
    }

    @Override
    public void newScore(int newscore) {
        // runOnUiThread lets newScore be called from any thread while the TextView is touched only
        // on the UI thread.
        runOnUiThread(()->{
            score.setText("Score : " +newscore);
        });
    }
}
