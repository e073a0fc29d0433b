/*
 * Runs a two-player pipe-and-bomb match on an Android surface. A dedicated thread redraws the
 * screen according to a game state, while surface callbacks, touch events and IGameHandler calls
 * change that state. Every state change goes through setGameState, except the swap in
 * surfaceCreated. setGameState holds a requested state in nextGameState while no surface exists
 * and wakes the thread parked on gameThreadLock. A match goes from countdown states into
 * STATE_GAME, where the player field and one of three opponent fields are evaluated and drawn each
 * frame, and then into an after-game state that shows the result and, after a delay, the buttons.
 * Touches push pipes during play; otherwise they are matched against the buttons the last drawn
 * screen enabled.
 */
package com.quabelia.pipebomber.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.quabelia.multinet.MNDirect;
import com.quabelia.multinet.MNUserInfo;
import com.quabelia.pipebomber.game.field.AbstractPipesField;
import com.quabelia.pipebomber.game.field.BotPipesField;
import com.quabelia.pipebomber.game.field.NetBotPipesField;
import com.quabelia.pipebomber.game.field.NetPlayerPipesField;
import com.quabelia.pipebomber.game.field.PlayerPipesField;
import com.quabelia.pipebomber.sound.SoundManager;
import com.quabelia.pipebomber.view.ImageHolder;
import com.quabelia.pipebomber.view.ImageInSpace;
import com.quabelia.pipebomber.view.ScaleHolder;
import com.quabelia.pipebomber.view.ViewPipe;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Being a Thread, its run method is the render loop. The same object also serves as the surface
 * callback and touch listener, whose calls arrive on other threads and reach run only through
 * setGameState and the atomic state fields.
 */
public class GameViewHandler extends Thread implements SurfaceHolder.Callback, IGameHandler, View.OnTouchListener {

  /**
   * Seconds left at or below which setTimerColor switches to the ending color; at 10 seconds left
   * clrTimerEnding is already used.
   */
  public static final int GAME_ENDING_TIME    = 10;
  
  private static final String ZERO = "0";
  /**
   * Drawn as the stopped timer in every after-game frame.
   */
  private static final char[] zeroDigit = ZERO.toCharArray();
  
  
  private static final String hintText = "Tap bombs to let them explode on the opponent side!";
  /**
   * Position in unscaled layout units; like every coordinate here it is multiplied by
   * ScaleHolder's factors when drawn.
   */
  private static final int    hintTextX = 25;
  private static final int    hintTextY = 304;
  
  /**
   * How long buttons stay hidden and untouchable after entering a finished or cancelled state;
   * setGameState adds it to the current time to form buttonShowTimeStamp.
   */
  private static final long DELLAY_BUTTON_SHOW_MILLIS = 900;
  
  /**
   * Sizes of the right-aligned digit buffers; the ten score slots hold up to eight digits plus
   * their two commas.
   */
  private static final int MAX_TIME_LENGTH  = 10;
  private static final int MAX_SCORE_LENGTH = 10;
  /**
   * Time from which after-game buttons are drawn and accept touches; the initial zero counts as
   * already passed, so the first countdown shows Cancel at once.
   */
  private long buttonShowTimeStamp = 0;

  private final Paint alphaPaint = new Paint();
  private Paint pntTimer    = ImageHolder.pntTimer; 
  private Paint pntUserName = ImageHolder.pntUserName;
  private Paint pntUserScore = ImageHolder.pntUserScore;
  private Paint pntGameHint = ImageHolder.pntGameHint;
  /**
   * Filled from the right end by fillScoreBuffer and fillTimeBuffer and drawn from index MAX minus
   * the returned length.
   */
  private final char bufferTextScore[] = new char[MAX_SCORE_LENGTH];
  private final char bufferTextTime[]  = new char[MAX_TIME_LENGTH];
  
  /**
   * Match length in milliseconds; the play loop ends once the player field has been running longer
   * than this.
   */
  public static final int GAME_TIME      = 90000;
  /**
   * Selects which opponent field STATE_GAME uses: the local bot, the network bot or the remote
   * player's field.
   */
  public static final int GAME_TYPE_OFFLINE             = 0;
  public static final int GAME_TYPE_ONLINE_WITH_BOT     = 1;
  public static final int GAME_TYPE_ONLINE_WITH_OPP     = 2;
  
  /**
   * The thread parks in the first two states; STATE_STOP_THREAD ends run, and once set,
   * setGameState accepts nothing else.
   */
  private static final int STATE_WAITING_FOR_SURFACE       = 0;
  private static final int STATE_WAITING                   = 1;
  private static final int STATE_STOP_THREAD               = 2;

  /**
   * Externally driven countdown: each tick draws one frame and the thread then idles until the
   * next tick. The number shown is STATE_AUTO_COUNTDOWN minus the state, so 4 shows 4 and 7 shows
   * 1.
   */
  private static final int STATE_COUNTDOWN_4 = 4;
  private static final int STATE_COUNTDOWN_3 = 5;
  private static final int STATE_COUNTDOWN_2 = 6;
  private static final int STATE_COUNTDOWN_1 = 7;
  /**
   * Same value as STATE_AUTO_COUNTDOWN, so setting STATE_COUNTDOWN_0 starts the self-timed
   * countdown, not an external one.
   */
  private static final int STATE_COUNTDOWN_0 = 8;

  /**
   * Self-timed countdown: run draws 4, 3, 2, 1 for states 8 to 11, about a second each, then
   * advances to 12, which is STATE_GAME.
   */
  private static final int STATE_AUTO_COUNTDOWN = 8;
  private static final int STATE_COUNTDOWN_3_L = 9;
  private static final int STATE_COUNTDOWN_2_L = 10;
  private static final int STATE_COUNTDOWN_1_L = 11;

  private static final int STATE_GAME = 12;
  
  /**
   * The finished and cancelled states are the ones that arm the button delay in setGameState.
   */
  private static final int STATE_LOCAL_GAME_FINISHED = 13;

  private static final int STATE_NET_GAME_CANCELLED  = 14;
  private static final int STATE_NET_GAME_SCORE_CALC = 15;
  private static final int STATE_NET_GAME_FINISHED   = 16;
  
  /**
   * Entered after Play Again in a network match; shows the waiting message with a Cancel button.
   */
  private static final int STATE_WAITING_FOR_OPPONENT = 17;
  
  /**
   * Which message doDrawAfterGame draws; FORCE_MSG_AUTO_RESULT picks win, draw or loss from the
   * scores.
   */
  private static final int FORCE_MSG_CANCELLED     = 1;
  private static final int FORCE_MSG_YOU_WIN       = 2;
  private static final int FORCE_MSG_CALCULATION   = 3;
  private static final int FORCE_MSG_AUTO_RESULT   = 4;
  private static final int FORCE_MSG_WAIT_OPPONENT = 5;
  
  /**
   * Which button group doDrawAfterGame draws and enables once buttonShowTimeStamp has passed.
   */
  private static final int BTN_TO_DISP_NONE                   = 0;
  private static final int BTN_TO_DISP_MAINMENU_AND_PLAYAGAIN = 1;
  private static final int BTN_TO_DISP_CANCEL                 = 2;
  private static final int BTN_TO_DISP_PLAYAGAIN_AND_GOTOROOM = 3;
  
  
  /**
   * Touch-enable flags; each enable helper clears all of them first, so only one group is active
   * and the overlapping hit areas in buttonPressedType never compete.
   */
  private boolean btnCancelEnabled;
  private boolean btnMainMenuEnabled;
  private boolean btnPlayAgainEnabled;
  private boolean btnGameRoomEnabled;
  private boolean btnNetPlayAgainEnabled;
  
  /**
   * Results of buttonPressedType; BTN_PLAY_AGAIN is returned both for the offline right-hand and
   * the network left-hand Play Again button.
   */
  private final  int  BTN_NONE    = 0;
  private final  int  BTN_CANCEL  = 1;
  
  private final  int  BTN_MAIN_MENU  = 2;
  private final  int  BTN_PLAY_AGAIN = 3; 
  private final  int  BTN_GAME_ROOM  = 4;
  
  private static final String NAME_PLAYER          = "Player";
  private static final String NAME_COMPUTER        = "Computer";
    
  private int      gameType = GAME_TYPE_OFFLINE;
  /**
   * Passed to both fields' init so both sides of a match start from the same value; network
   * matches take it from startNetGame, local ones from the clock.
   */
  private int      seed;
  
  private IGameViewEventHandler gameViewEventHandler;
  private SurfaceHolder surfaceHolder;
  private ImageInSpace bombs[];
  
  /**
   * All four fields are built once in the constructor and reused for every match; oppField points
   * at one of the three opponent fields, chosen per match in STATE_GAME.
   */
  private PlayerPipesField playerField;
  private BotPipesField    botOppField;
  private NetBotPipesField netBotOppField;
  private NetPlayerPipesField netOppField;
  
  private AbstractPipesField oppField;
  /**
   * 0 or 1; the opponent gets the other index in STATE_GAME.
   */
  private int playerIndex;
  
  /**
   * Null for local games, in which case default names and user ids 0 and 1 are used.
   */
  private MNUserInfo playerInfo;
  private MNUserInfo oppInfo;
  
  private char playerName[];
  private char opponentName[];
  
  /**
   * True from the end of a network play loop until the opponent's stats arrive or a new net match
   * starts; while true, cancelNetGame is ignored.
   */
  private boolean netGameWaitingToStats;
  
  /**
   * Monitor the render thread waits on while idle; setGameState and surfaceCreated notify it.
   */
  private Object gameThreadLock;
  
  /**
   * gameState drives run; nextGameState holds the state requested while there was no surface and
   * is applied by surfaceCreated.
   */
  private AtomicInteger gameState;
  private AtomicInteger nextGameState;
  
  /**
   * Set when the user cancels a network match; it sends the end of STATE_GAME to STATE_WAITING,
   * not a score screen, and blocks cancelNetGame. Countdown and waiting passes clear it.
   */
  private boolean canceledByUser;
  
  /**
   * Network countdown tick: forces the online-with-opponent type, then clamps and shows the tick
   * through countdown.
   */
  public void setCountDownTick(int i){
    gameType = GAME_TYPE_ONLINE_WITH_OPP;   
    countdown(gameType, i);
  }
  
  /**
   * Does nothing until setGameViewEventHandler has supplied a handler.
   */
  private void hideGameView(boolean showDashboard){
    if(gameViewEventHandler != null)
      gameViewEventHandler.hideGameView(showDashboard);
  }

  /**
   * Starts in STATE_WAITING_FOR_SURFACE with STATE_WAITING queued, so run idles until
   * surfaceCreated.
   */
  public GameViewHandler() {
    
    playerField  = new PlayerPipesField(this);
    botOppField  = new BotPipesField(); 
    netBotOppField   = new NetBotPipesField();
    netOppField  = new NetPlayerPipesField();
    
    // One reusable ImageInSpace per pipe; ViewPipe.getGBomb refills them each frame.
    bombs = new ImageInSpace[AbstractPipesField.PIPES_NUM];
    for(int i=0; i < AbstractPipesField.PIPES_NUM; i++){
      bombs[i] = new ImageInSpace();
    }
    
    
    disableAllButtons();
    
    playerName = NAME_PLAYER.toCharArray();
    opponentName = NAME_COMPUTER.toCharArray();
    
    netGameWaitingToStats = false;
    
    gameThreadLock = new Object();
    
    // Replaced by startLocalGame or startNetGame before a match is played.
    seed = (int)System.currentTimeMillis();
    
    gameState     = new AtomicInteger(STATE_WAITING_FOR_SURFACE);
    nextGameState = new AtomicInteger(STATE_WAITING);
    
    canceledByUser = false;
    
    
  }

	/**
	 * Stores the holder first so run can lock a canvas as soon as it wakes, then applies the state
	 * queued while the surface was missing and notifies the thread.
	 */
	public void surfaceCreated(SurfaceHolder sHolder) {
		
		surfaceHolder = sHolder;
		
		// Synchronizing on this keeps the swap atomic against setGameState, which is synchronized
		// on the same object.
		synchronized (this) {
		  gameState.set(nextGameState.get());
		  nextGameState.set(STATE_WAITING);
		}
		
		synchronized (gameThreadLock) {
	    gameThreadLock.notify();
    }
		
	}
	
	/**
	 * From now until surfaceCreated, setGameState only queues states in nextGameState, except
	 * STATE_STOP_THREAD.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
	  setGameState(STATE_WAITING_FOR_SURFACE);

	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	  
	}
	
	/**
	 * Only path for changing gameState apart from surfaceCreated. STATE_STOP_THREAD is terminal and
	 * applies at once even without a surface, and repeating the current state does nothing, so the
	 * button delay is not restarted.
	 */
	private synchronized void setGameState(int newState){
	  if(gameState.get() == STATE_STOP_THREAD)
	    return;
	  
	  if(gameState.get() == newState)
	    return;
	  
	  // without a surface the new state is kept until the surface is created
	  if(gameState.get() == STATE_WAITING_FOR_SURFACE && newState != STATE_STOP_THREAD){
	    nextGameState.set(newState);
	    return;
	  }
	  // Example: entering STATE_NET_GAME_FINISHED at time T hides and disables the buttons until T
	  // plus 900 ms.
	  if(newState == STATE_NET_GAME_FINISHED
	      || newState == STATE_LOCAL_GAME_FINISHED
	      || newState == STATE_NET_GAME_CANCELLED  ){
	    buttonShowTimeStamp = System.currentTimeMillis() + DELLAY_BUTTON_SHOW_MILLIS;
	  }
	  
	  int prevState = gameState.get();
	  
	  gameState.set(newState);
	  
	  // Only STATE_WAITING and STATE_WAITING_FOR_SURFACE park the thread in gameThreadLock.wait(),
	  // so only leaving them needs a notify. From other states run() picks up the change on its
	  // next pass.
	  if(prevState == STATE_WAITING || prevState == STATE_WAITING_FOR_SURFACE){
	    synchronized (gameThreadLock) {
	      gameThreadLock.notify();
      }
	  }
	}
	
	/**
	 * Called when the opponent's stats have arrived; ends the score-calculation wait by switching
	 * to the network result screen. Offline matches ignore it.
	 */
	public void setNetGameOppStatReceived(){
	  if(gameType == GAME_TYPE_OFFLINE)
	    return;
	  
	  netGameWaitingToStats = false;
	  
	  setGameState(STATE_NET_GAME_FINISHED);
	}
	
	/**
	 * When the buttons were still hidden, sleeps until the stamp passes and returns true, so the
	 * caller loops again and redraws with buttons; otherwise returns false and the caller goes
	 * idle with that frame on screen. The 10 ms margin makes a stamp passed less than 10 ms ago
	 * count as hidden, giving one more redraw without sleeping.
	 */
	private boolean isButtonsWait(){
	  long butShowStamp = buttonShowTimeStamp + 10;
	  long curtime      = System.currentTimeMillis();
	  
	  try {
	    if(butShowStamp > curtime){
	      while(buttonShowTimeStamp > System.currentTimeMillis()){
	        Thread.sleep(10);
	      }
	      return true;
	    }
    } catch (InterruptedException e) {
      return true;
    }
    
    return false;
	}
	

	  /** Main loop, doing all the work. 
	   * 
	   */
  @Override
  public void run() {
  
    // Each pass draws the current state once. Unless a case uses continue, the loop drops to
    // STATE_WAITING and blocks until setGameState or surfaceCreated notifies gameThreadLock.
    while(gameState.get() != STATE_STOP_THREAD){
      
      // Short pause each pass, including between the two redraws of a result screen.
      try {
        sleep(10);
      } catch (InterruptedException e1) {
      }
      
      int startState = gameState.get();
      
      switch (startState) {
      
        // External countdown ticks: each is drawn once, then the thread idles until the next
        // tick's setGameState.
        case STATE_COUNTDOWN_4:
        case STATE_COUNTDOWN_3:
        case STATE_COUNTDOWN_2:
        case STATE_COUNTDOWN_1:
        	
          canceledByUser = false;
          enableCancelButton();
          
          // Example: STATE_COUNTDOWN_2 (6) gives 8 - 6 = 2.
          int sec = STATE_AUTO_COUNTDOWN - startState;
          Canvas c = null;
          
          try{

            // lockCanvas can return null once the surface is gone; doCountdownDraw then returns,
            // and the finally only posts a canvas that was locked.
            c = surfaceHolder.lockCanvas(null);
            synchronized (surfaceHolder) {
              doCountdownDraw(c, sec);
            }
          }finally{
            
            if (c != null){
              surfaceHolder.unlockCanvasAndPost(c);
            }
          }
          
          break;

        // Self-timed countdown used by local games and offline Play Again.
        case STATE_AUTO_COUNTDOWN:
        case STATE_COUNTDOWN_3_L:
        case STATE_COUNTDOWN_2_L:
        case STATE_COUNTDOWN_1_L:
          
          canceledByUser = false;
          enableCancelButton();
          
          // Example: STATE_AUTO_COUNTDOWN (8) gives 11 + 1 - 8 = 4, and STATE_COUNTDOWN_1_L (11)
          // gives 1.
          int second = STATE_COUNTDOWN_1_L + 1 - startState;
          
          c = null;
          try{
            c = surfaceHolder.lockCanvas(null);
            synchronized (surfaceHolder) {
              doCountdownDraw(c, second);
            }
          }finally{
            if(c != null){
              surfaceHolder.unlockCanvasAndPost(c);
            }
          }

          try {
            // About a second per number, so the four numbers take roughly four seconds before
            // play.
            sleep(990);
          } catch (InterruptedException e) {
          }
          // From 11 this yields 12, STATE_GAME. It replaces any state another thread set during
          // the sleep except STATE_STOP_THREAD; without a surface it is queued.
          setGameState(startState+1);
          
          // Skips the reset to STATE_WAITING so the next pass draws the next number.
          continue;
        case STATE_GAME:
          
          // Any other gameType would keep the previous oppField, which is null before the first
          // game.
          switch (gameType) {
            case GAME_TYPE_OFFLINE:
              oppField = botOppField;  
              break;
            case GAME_TYPE_ONLINE_WITH_BOT:
              oppField = netBotOppField;  
              break;
            case GAME_TYPE_ONLINE_WITH_OPP:
              oppField = netOppField;
              break;
  
            default:
              break;
          }
          
          playerField.setOpponent(oppField);
          
          // Example: playerIndex 0 gives the opponent 1, and 1 gives 0.
          final int oppIndex = (playerIndex + 1) % 2;
          
          int myUID, oppUID;
          
          // Local matches have no user info, so the player gets id 0 and the opponent id 1 with
          // the default names.
          if(playerInfo != null){
            myUID  = playerInfo.userSFId;
            playerName = playerInfo.userName.toCharArray();
          }else{
            myUID  = 0;
            playerName = NAME_PLAYER.toCharArray();
          }
          
          if(oppInfo != null){
            oppUID = oppInfo.userSFId;
            opponentName = oppInfo.userName.toCharArray();
          }else{
            oppUID = 1;
            opponentName = NAME_COMPUTER.toCharArray();
          }
          
          // Both fields get the same seed with different indices and ids, and both are set up
          // before either is started.
          playerField.init(seed, playerIndex, myUID);
          oppField.init(seed, oppIndex, oppUID);
          
          SoundManager.playSoundOnce(true, SoundManager.SOUND_GAME_START);
          
          // Used for the displayed timer and the GO banner; the end of play is measured from
          // playerField.getStartTime instead.
          final long gameStartTime = System.currentTimeMillis();
          
          playerField.start();
          oppField.start();
          
          // Leaves when time runs out or when another thread moves the state on, for example to
          // STATE_WAITING on cancel or to STATE_NET_GAME_CANCELLED.
          while (gameState.get() == STATE_GAME) {
            c = null;
             try{
              
               c = surfaceHolder.lockCanvas(null);
               
               synchronized (surfaceHolder) {

                 // Both fields are advanced under the surfaceHolder lock just before drawing, so
                 // the frame shows the state just computed.
                 playerField.evaluateCurrentState();
                 oppField.evaluateCurrentState();
                 
                 long curTime = System.currentTimeMillis();
                 
                 // Whole seconds left, rounded up by the +1: at 500 ms elapsed (90000 - 500) /
                 // 1000 + 1 = 90, at 89999 ms it is 1, and at the very start it is 91.
                 int timerTime = (GAME_TIME - (int)(curTime - gameStartTime)) / 1000 + 1;
                 
                 // GO is shown during the first 800 ms of play.
                 doGameDraw(c, timerTime, curTime - gameStartTime < 800);  
                 
                 try {
                   // Sleeps while the canvas is still locked and surfaceHolder held, so each frame
                   // lasts at least 30 ms.
                   Thread.sleep(30);
                 } catch (InterruptedException e) {
                 }
                 
                 curTime = System.currentTimeMillis();
                 
                 // Leaves the while loop; the finally still posts this frame's canvas.
                 if(curTime - playerField.getStartTime() > GAME_TIME)
                   break;
                 
               }
             }finally{
               if (c != null){
                 surfaceHolder.unlockCanvasAndPost(c);
               }
             }
          }
          
          // Stops the in-game sounds however play ended.
          SoundManager.hardPauseCannonballFire();
          SoundManager.hardPauseClockbombTick();
          // STATE_WAITING here means the match was cancelled from this side, and the result
          // screens are skipped. For network matches stats are awaited from now on, and a
          // cancelled or finished state already set by the network side is kept instead of the
          // score-calculation screen.
          if(gameState.get() != STATE_WAITING){
            if(gameType == GAME_TYPE_OFFLINE){
              setGameState(STATE_LOCAL_GAME_FINISHED);
            }else{
              netGameWaitingToStats = true;
              if(canceledByUser){
                setGameState(STATE_WAITING);
              }else if(gameState.get() != STATE_NET_GAME_CANCELLED &&
                       gameState.get() != STATE_NET_GAME_FINISHED  ){
                setGameState(STATE_NET_GAME_SCORE_CALC);
              }
            }
          }
          
          // Scores are posted on every exit from play, including cancels.
          oppField.postScore();
          playerField.postScore();

          // Goes straight to the state just set, without the idle reset.
          continue;

        // Local result: drawn once with buttons hidden, then, after isButtonsWait, once more with
        // Main Menu and Play Again.
        case STATE_LOCAL_GAME_FINISHED:     
          
          c = null;
          
          try{
            c = surfaceHolder.lockCanvas(null);
            synchronized (surfaceHolder) {
              doDrawAfterGame(c, FORCE_MSG_AUTO_RESULT, BTN_TO_DISP_MAINMENU_AND_PLAYAGAIN);
            }
          }finally{              
            if (c != null){
              surfaceHolder.unlockCanvasAndPost(c);
            }
          }

          if(isButtonsWait())
            continue;
          
          
          break;
          
        // The opponent left: shows the cancelled notice for a second, then a win screen with the
        // network buttons.
        case STATE_NET_GAME_CANCELLED:
          
          c = null;
          try{
            
            c = surfaceHolder.lockCanvas(null);
            synchronized (surfaceHolder) {
              doDrawAfterGame(c, FORCE_MSG_CANCELLED, BTN_TO_DISP_CANCEL);
            }
          }finally{
            if (c != null){
              surfaceHolder.unlockCanvasAndPost(c);
            }
          }
          
          try {
            sleep(1000);
          } catch (InterruptedException e) { }
          
          c = null;
          try{
            
            c = surfaceHolder.lockCanvas(null);
            synchronized (surfaceHolder) {
              doDrawAfterGame(c, FORCE_MSG_YOU_WIN, BTN_TO_DISP_PLAYAGAIN_AND_GOTOROOM);
            }
          }finally{
            if (c != null){
              surfaceHolder.unlockCanvasAndPost(c);
            }
          }
          
          if(isButtonsWait())
            continue;
          
          break;
          
        // Shown until setNetGameOppStatReceived or finishNetGame switches to
        // STATE_NET_GAME_FINISHED; the thread idles meanwhile. This state does not arm the button
        // delay, so Cancel appears as soon as the earlier stamp has passed.
        case STATE_NET_GAME_SCORE_CALC:
          
    
          c = null;
          try{
            
            c = surfaceHolder.lockCanvas(null);
            synchronized (surfaceHolder) {
              doDrawAfterGame(c, FORCE_MSG_CALCULATION, BTN_TO_DISP_CANCEL);
            }
          }finally{
            
            if (c != null){
              surfaceHolder.unlockCanvasAndPost(c);
            }
            
          }
          
          break;
          
        // Network Play Again: waiting message with Cancel; run idles here until a countdown tick
        // or startNetGame.
        case STATE_WAITING_FOR_OPPONENT:
          
          canceledByUser = false;
          enableCancelButton();
          
          c = null;
          try{
            
            c = surfaceHolder.lockCanvas(null);
            synchronized (surfaceHolder) {
              doDrawAfterGame(c, FORCE_MSG_WAIT_OPPONENT, BTN_TO_DISP_CANCEL);
            }
          }finally{
            
            if (c != null){
              surfaceHolder.unlockCanvasAndPost(c);
            }
            
          }
          
          break;
          
        // Network result picked from the scores, drawn once with buttons hidden and once with Play
        // Again and Game Room.
        case STATE_NET_GAME_FINISHED:
          
          
          c = null;
          try{
            
            c = surfaceHolder.lockCanvas(null);
            synchronized (surfaceHolder) {
              doDrawAfterGame(c, FORCE_MSG_AUTO_RESULT, BTN_TO_DISP_PLAYAGAIN_AND_GOTOROOM);
            }
          }finally{
            
            if (c != null){
              surfaceHolder.unlockCanvasAndPost(c);
            }
            
          }
          
          if(isButtonsWait())
            continue;
          
          // Extra two-second pause before idling; the posted result frame stays on screen
          // meanwhile.
          try {
            sleep(2000);
          } catch (InterruptedException e) { }
          
          break;
          
      }
      
      // Without a surface the reset is skipped, so a state recorded for when the surface returns
      // is kept.
      synchronized (this) {
        if(gameState.get() != STATE_WAITING_FOR_SURFACE)
          setGameState(STATE_WAITING);
      }
      
      
      // Because setGameState has just been called, this is normally STATE_WAITING or
      // STATE_WAITING_FOR_SURFACE. It can differ when another thread changed the state in
      // between, and in that case the wait is skipped so the new state is not missed.
      if(gameState.get() == STATE_WAITING_FOR_SURFACE
          || gameState.get() == STATE_WAITING){        
        
        try {
          synchronized (gameThreadLock) {
            gameThreadLock.wait();
          }
        } catch (InterruptedException e) {   
        }    
      }  
    }
  
    
  }
    
  
  /**
   * Translucent wash over the field, behind countdown and after-game messages.
   */
  private void drawMask(Canvas c){
    c.drawARGB(100, 210, 210, 255);
  }
  
  
  /**
   * Drawing while CountDown
   */
  public void doCountdownDraw( Canvas canvas,  int number) {
    // A destroyed surface gives no canvas; nothing is drawn then.
    if(canvas == null) return;

    // Background, both winning portraits and the fused bomb are the same for every number.
    drawGameField(canvas);
    
    drawMask(canvas);
    
    canvas.drawBitmap(ImageHolder.usr_pic_left_winning      , 6   * ScaleHolder.getScaleX(), 0 * ScaleHolder.getScaleY(), null);
    canvas.drawBitmap(ImageHolder.usr_pic_right_winning     , 421 * ScaleHolder.getScaleX(), 0 * ScaleHolder.getScaleY(), null);
    canvas.drawBitmap(ImageHolder.bkgimg_bomb_with_fuse     , 57  * ScaleHolder.getScaleX(), 139 * ScaleHolder.getScaleY(), null);
    
    if(gameType == GAME_TYPE_OFFLINE){
      canvas.drawBitmap(ImageHolder.msg_play_with_computer    , 60  * ScaleHolder.getScaleX(), 68 * ScaleHolder.getScaleY(), null);
    }else{
      canvas.drawBitmap(ImageHolder.msg_waiting_for_opponent  , 60  * ScaleHolder.getScaleX(), 68 * ScaleHolder.getScaleY(), null);
    }
    
    // Cancel is drawn only once the button delay has passed; buttonPressedType checks the same
    // stamp before accepting touches.
    if(buttonShowTimeStamp <= System.currentTimeMillis())
      canvas.drawBitmap(ImageHolder.btn_cancel, 155 * ScaleHolder.getScaleX(), 229 * ScaleHolder.getScaleY(), null);
    
    drawHint(canvas);
    
    Bitmap msg;
    float x = 202 * ScaleHolder.getScaleX();
    float y = 144 * ScaleHolder.getScaleY();
    // Each number also plays its own sound; values outside 1 to 4, which run does not produce,
    // leave the frame without a count.
    switch (number) {
    case 1:
      msg = ImageHolder.msg_1;
      SoundManager.playSoundOnce(true, SoundManager.SOUND_GAME_COUNDOWN1);
      break;
    case 2:
      msg = ImageHolder.msg_2;
      SoundManager.playSoundOnce(true, SoundManager.SOUND_GAME_COUNDOWN2);
      break;
    case 3:
      msg = ImageHolder.msg_3;
      SoundManager.playSoundOnce(true, SoundManager.SOUND_GAME_COUNDOWN3);
      break;
    case 4:
      msg = ImageHolder.msg_4;
      SoundManager.playSoundOnce(true, SoundManager.SOUND_GAME_COUNDOWN4);
      break;

    default:
      return;
    }
    
    canvas.drawBitmap(msg, x, y, null);
    
  }

  
  
  /**
   * Writes the score's digits right-aligned into bufferTextScore, with a comma in every fourth
   * slot from the right, and returns the number of chars used. Example: 1234567 fills slots 1 to 9
   * with 1,234,567 and returns 9. Zero and negative scores draw as 0.
   */
  private final int fillScoreBuffer(int score){

    int count;
    
    if(score <= 0){
      bufferTextScore[MAX_SCORE_LENGTH - 1] = ZERO.charAt(0);
      count = 1;
    }else{
      
      count = 0;
      int dig = 0;
      while (score > 0) {

        dig = score % 10;
        score /= 10;

        count++;
        // thousands separator
        if(count % 4 == 0){
          bufferTextScore[MAX_SCORE_LENGTH - count] = ',';
          count++;
        }
        
        bufferTextScore[MAX_SCORE_LENGTH - count] = (char)(dig + '0'); 
        
      }
    }
    
    return count;
  }
  
  /**
   * Same right-aligned fill for the timer, without separators: 90 gives 90 and returns 2; zero or
   * less gives 0.
   */
  private final int fillTimeBuffer(int time){

    int count;
    
    if(time <= 0){
      bufferTextTime[MAX_TIME_LENGTH - 1] = ZERO.charAt(0);
      count = 1;
    }else{
      
      count = 0;
      int dig = 0;
      while (time > 0) {

        dig = time % 10;
        time /= 10;

        count++;
        bufferTextTime[MAX_TIME_LENGTH - count] = (char)(dig + '0'); 
        
      }
    }
    
    return count;
  }
  

  
  /**
   * Example: 11 keeps the normal color, 10 down to 1 use the ending color, and 0 the stop color.
   */
  final void setTimerColor(int timerTime){
    
    int color;
    
    if(timerTime == 0){
      color = ImageHolder.clrTimerStop;
    }else if(timerTime <= GAME_ENDING_TIME){
      color = ImageHolder.clrTimerEnding;
    }else{
      color = ImageHolder.clrTimer;
    }
    
    pntTimer.setColor(color);
  }
  
  /**
   * Clears to a solid color, then stretches a region of the background bitmap, sized from the
   * screen's aspect ratio, over the whole screen.
   */
  private void drawGameField(Canvas canvas){

    canvas.drawRGB(253, 236, 146);
    
    int screenHeight = ScaleHolder.getScreenHeight();
    int screenWidth = ScaleHolder.getScreenWidth();
    
    float scrAspect = (float)screenWidth / screenHeight;
    float bmpAspect = 1.5f;
    
    // A screen wider than 3:2 takes a wider slice of the bitmap: aspect 1.6667 gives 480 * 1.6667
    // / 1.5 + 0.5, truncated to 533, while a 3:2 screen gives 480. ScaleHolder.getScreenAspect
    // then scales both sizes before they are used as the source rectangle.
    int wd = (int)(480 * scrAspect / bmpAspect + 0.5f);
    int ht = 320;
    
    int srcWd = (int)(wd * ScaleHolder.getScreenAspect() + 0.5f);
    int srcHt = (int)(ht * ScaleHolder.getScreenAspect() + 0.5f);
    
    canvas.drawBitmap(ImageHolder.bkg
        , new Rect(0, 0, srcWd, srcHt)
        , new Rect(0, 0, screenWidth, screenHeight)
        , null);
      
  }
  
  /**
   * Hint text at fixed layout coordinates, scaled like the images.
   */
  private void drawHint(Canvas canvas){
    canvas.drawText( hintText, hintTextX * ScaleHolder.getScaleX(), hintTextY * ScaleHolder.getScaleY(), pntGameHint);
  }
  
  /**
   * Drawing while Game
   * @param canvas
   * @param timerTime
   */
  public void doGameDraw( Canvas canvas, int timerTime, boolean showGo) {
    // A destroyed surface gives no canvas; nothing is drawn then.
    if(canvas == null) return;

    drawGameField(canvas);

    // Both scores come from playerField, which was handed the opponent field in STATE_GAME.
    int myScore  = playerField.getMyScore();
    int oppScore = playerField.getOppScore();
    
    // On a tie both flags are true, so both portraits show as winning.
    boolean IamFirst  = myScore >= oppScore;
    boolean oppIsFirst = oppScore >= myScore;
    
    if(IamFirst){
      canvas.drawBitmap(ImageHolder.usr_pic_left_winning       , 6   * ScaleHolder.getScaleX(), 0 * ScaleHolder.getScaleY(), null);
    }else{
      canvas.drawBitmap(ImageHolder.usr_pic_left_losing        , 6   * ScaleHolder.getScaleX(), 0 * ScaleHolder.getScaleY(), null);
    }
    
    if(oppIsFirst){
      canvas.drawBitmap(ImageHolder.usr_pic_right_winning        , 421 * ScaleHolder.getScaleX(), 0 * ScaleHolder.getScaleY(), null);
    }else{
      canvas.drawBitmap(ImageHolder.usr_pic_right_losing        , 421 * ScaleHolder.getScaleX(), 0 * ScaleHolder.getScaleY(), null);
    }
    
    pntUserName.setColor(ImageHolder.clrLeftUser);
    // Both scores share bufferTextScore, so each one is filled right before its own drawText.
    canvas.drawText(playerName, 0, playerName.length, 106 * ScaleHolder.getScaleX(), 28 * ScaleHolder.getScaleY(), pntUserName);
    pntUserScore.setColor(ImageHolder.clrLeftUser);
    int len = fillScoreBuffer(myScore);
    canvas.drawText(bufferTextScore, MAX_SCORE_LENGTH - len, len, 106 * ScaleHolder.getScaleX(), 43 * ScaleHolder.getScaleY(), pntUserScore);
    pntUserName.setColor(ImageHolder.clrRightUser);
    canvas.drawText(opponentName, 0, opponentName.length, 377 * ScaleHolder.getScaleX(), 28 * ScaleHolder.getScaleY(), pntUserName);
    pntUserScore.setColor(ImageHolder.clrRightUser);
    len = fillScoreBuffer(oppScore);
    canvas.drawText(bufferTextScore, MAX_SCORE_LENGTH - len, len, 377 * ScaleHolder.getScaleX(), 43 * ScaleHolder.getScaleY(), pntUserScore);
    
    // Timer color and digits come from the whole seconds computed in run.
    setTimerColor(timerTime);
    len = fillTimeBuffer(timerTime);    
    canvas.drawText(bufferTextTime, MAX_TIME_LENGTH - len, len, 240 * ScaleHolder.getScaleX(), 38 * ScaleHolder.getScaleY(), pntTimer);

    
    // ViewPipe.getGBomb refreshes each reusable ImageInSpace from playerField before it is drawn;
    // recycled bitmaps are skipped.
    for (int i = 0; i < AbstractPipesField.PIPES_NUM; i++) {
      ViewPipe.getGBomb(bombs[i], playerField, i);
      
      ImageInSpace bmb = bombs[i];
      Pipe p = bmb.pipeState; 
      
      if(bmb != null && bmb.bitmap != null && !bmb.bitmap.isRecycled())
        canvas.drawBitmap(bmb.bitmap, bmb.x, bmb.y, null);
      
      if(p.pointsInd !=0 && bmb != null && bmb.pointsBitmap != null && !bmb.pointsBitmap.isRecycled()){  
      	// The points label fades as it rises: offset 0 gives 230 + 25 = 255, and an offset equal
      	// to SCORE_LABEL_Y_OFFSET gives 25.
      	final int alpha = Math.round( 230 * (1 - bmb.pointsOffset / ViewPipe.SCORE_LABEL_Y_OFFSET) + 25);
        alphaPaint.setAlpha( alpha);
        canvas.drawBitmap(bmb.pointsBitmap, bmb.px,     bmb.py, alphaPaint);
      }
        
    }
    
    if(showGo)
      canvas.drawBitmap(ImageHolder.msg_go, 195 * ScaleHolder.getScaleX(), 127 * ScaleHolder.getScaleY(), null);
    
  }  
  
  /**
   * Plays only until 100 ms after the buttons appear, so a result sound is limited to the frames
   * drawn around the reveal.
   */
  private void soundPlay(int id){
    if(buttonShowTimeStamp + 100 > System.currentTimeMillis()){
      SoundManager.playSoundOnce(true, id);
    }
  }
  
  /**
   * Drawing after game was finished
   * @param canvas
   * @param forceMessage
   * @param btnToDisp 
   */
  public void doDrawAfterGame(Canvas canvas, int forceMessage, int btnToDisp){
    // A destroyed surface gives no canvas; nothing is drawn then.
    if(canvas == null) return;

    drawGameField(canvas);
    
    // Every bomb is refreshed before any is drawn; bombs that are exploding are left out of the
    // final picture.
    for(int i=0; i < AbstractPipesField.PIPES_NUM; i++)
      ViewPipe.getGBomb(bombs[i], playerField, i);
    
    for(int i=0; i<AbstractPipesField.PIPES_NUM; i++){
      
      ImageInSpace bmb = bombs[i];
      Pipe p = bmb.pipeState;
      
      if(p.bombState == Pipe.BSTATE_BACK_EXPLOSION 
          || p.bombState == Pipe.BSTATE_EXPLOSION 
          || bmb == null 
          || bmb.bitmap == null) continue;
      
      canvas.drawBitmap(bmb.bitmap, bmb.x, bmb.y, null);
    }
    
    drawMask(canvas);
    
    int myScore  = playerField.getMyScore();
    int oppScore = playerField.getOppScore();
    
    boolean IamFirst  = myScore >= oppScore;
    boolean oppIsFirst = oppScore >= myScore;
    
    if(IamFirst){
      canvas.drawBitmap(ImageHolder.usr_pic_left_winning        , 6   * ScaleHolder.getScaleX(), 0 * ScaleHolder.getScaleY(), null);
    }else{
      canvas.drawBitmap(ImageHolder.usr_pic_left_losing         , 6   * ScaleHolder.getScaleX(), 0 * ScaleHolder.getScaleY(), null);
    }
    
    if(oppIsFirst){
      canvas.drawBitmap(ImageHolder.usr_pic_right_winning       , 421 * ScaleHolder.getScaleX(), 0 * ScaleHolder.getScaleY(), null);
    }else{
      canvas.drawBitmap(ImageHolder.usr_pic_right_losing        , 421 * ScaleHolder.getScaleX(), 0 * ScaleHolder.getScaleY(), null);
    }
    
    pntUserName.setColor(ImageHolder.clrLeftUser);
    canvas.drawText(playerName, 0, playerName.length, 106 * ScaleHolder.getScaleX(), 28 * ScaleHolder.getScaleY(), pntUserName);
    pntUserScore.setColor(ImageHolder.clrLeftUser);
    int len = fillScoreBuffer(myScore);
    canvas.drawText(bufferTextScore, MAX_SCORE_LENGTH - len, len, 106 * ScaleHolder.getScaleX(), 43 * ScaleHolder.getScaleY(), pntUserScore);
    pntUserName.setColor(ImageHolder.clrRightUser);
    canvas.drawText(opponentName, 0, opponentName.length, 377 * ScaleHolder.getScaleX(), 28 * ScaleHolder.getScaleY(), pntUserName);
    pntUserScore.setColor(ImageHolder.clrRightUser);
    len = fillScoreBuffer(oppScore);
    canvas.drawText(bufferTextScore, MAX_SCORE_LENGTH - len, len, 377 * ScaleHolder.getScaleX(), 43 * ScaleHolder.getScaleY(), pntUserScore);
    
    // The timer shows a stopped 0 on every after-game screen.
    pntTimer.setColor(ImageHolder.clrTimerStop);
    canvas.drawText(zeroDigit, 0, zeroDigit.length, 240 * ScaleHolder.getScaleX(), 38 * ScaleHolder.getScaleY(), pntTimer);
    
    Bitmap msg = null;
    
    // Default position, used by the result messages; the cancelled and calculation messages move
    // to 60, 94.
    float x = 92 * ScaleHolder.getScaleX();
    float y = 99 * ScaleHolder.getScaleY();
      
    switch (forceMessage) {
      case FORCE_MSG_CANCELLED:
        msg = ImageHolder.msg_game_was_cancelled;
        x = 60  * ScaleHolder.getScaleX();
        y = 94 * ScaleHolder.getScaleY();
      break;
      case FORCE_MSG_AUTO_RESULT:
        
        // A tie makes both flags true and shows a win with the draw sound; a loss is shown only
        // when the opponent alone is ahead.
        if(IamFirst && oppIsFirst){
          msg = ImageHolder.msg_you_win;
          soundPlay(SoundManager.SOUND_GAME_END_DRAW);
        }else if(IamFirst){
          msg = ImageHolder.msg_you_win;
          soundPlay(SoundManager.SOUND_GAME_END_WIN);
        }else if(oppIsFirst){
          msg = ImageHolder.msg_game_over;
          soundPlay(SoundManager.SOUND_GAME_END_LOSE);
        }
        
      break;
      case FORCE_MSG_YOU_WIN:
        msg = ImageHolder.msg_you_win;
        soundPlay(SoundManager.SOUND_GAME_END_WIN);
      break;
      case FORCE_MSG_CALCULATION:
        msg = ImageHolder.msg_score_calculation;
        x = 60  * ScaleHolder.getScaleX();
        y = 94 * ScaleHolder.getScaleY();
      break;
      // The waiting screen also shows the hint.
      case FORCE_MSG_WAIT_OPPONENT:
        msg = ImageHolder.msg_waiting_for_opponent;
        drawHint(canvas);
        break;
    }
    
    if(msg != null)
      canvas.drawBitmap(msg, x, y, null);
    
    // Buttons are drawn and their touch flags enabled in the same step, so a touch cannot hit a
    // button before it is on screen.
    if(buttonShowTimeStamp <= System.currentTimeMillis()){
      switch (btnToDisp) {
        case BTN_TO_DISP_CANCEL:
          canvas.drawBitmap(ImageHolder.btn_cancel , 155 * ScaleHolder.getScaleX(), 229 * ScaleHolder.getScaleY(), null);
          enableCancelButton();
          break;
          
        case BTN_TO_DISP_MAINMENU_AND_PLAYAGAIN:
          canvas.drawBitmap(ImageHolder.btn_main_menu , 40  * ScaleHolder.getScaleX(), 229 * ScaleHolder.getScaleY(), null);
          canvas.drawBitmap(ImageHolder.btn_play_again, 270 * ScaleHolder.getScaleX(), 229 * ScaleHolder.getScaleY(), null);
          enableMainMenuAndPlayAgainButtons();
          break;
  
        case BTN_TO_DISP_PLAYAGAIN_AND_GOTOROOM:
          canvas.drawBitmap(ImageHolder.btn_play_again   , 40  * ScaleHolder.getScaleX(), 229 * ScaleHolder.getScaleY(), null);
          canvas.drawBitmap(ImageHolder.btn_game_room, 270 * ScaleHolder.getScaleX(), 229 * ScaleHolder.getScaleY(), null);
          enablePlayAgainAndGameRoomButtons();
          break;
      }
    }
  }
  
  
  /**
   * Maps a touch in unscaled layout units to an enabled button; nothing matches before
   * buttonShowTimeStamp or outside the band from 229 to 304. Example: (300, 250) is BTN_CANCEL
   * when Cancel is enabled and BTN_PLAY_AGAIN when the offline pair is.
   */
  private int buttonPressedType(float x, float y) {
    
    if(y < 229 || y > 304 || buttonShowTimeStamp > System.currentTimeMillis()) return BTN_NONE;
    else if(x >= 155 && x <= 325 && btnCancelEnabled    ) return BTN_CANCEL;
    else if(x >= 40  && x <= 210 && btnMainMenuEnabled ) return BTN_MAIN_MENU;
    else if(x >= 270 && x <= 440 && btnPlayAgainEnabled) return BTN_PLAY_AGAIN;
    else if(x >= 40  && x <= 210 && btnNetPlayAgainEnabled) return BTN_PLAY_AGAIN;
    else if(x >= 270 && x <= 440 && btnGameRoomEnabled ) return BTN_GAME_ROOM;
    
    return BTN_NONE;
  }
  
  private void disableAllButtons(){
    btnMainMenuEnabled     = false;
    btnCancelEnabled       = false;
    btnPlayAgainEnabled    = false;
    btnGameRoomEnabled     = false;
    btnNetPlayAgainEnabled = false;
  }

  /**
   * Each enable helper clears every flag first, so the button groups replace each other.
   */
  private void enableCancelButton(){
    disableAllButtons();
    btnCancelEnabled = true;    
  }
  
  private void enableMainMenuAndPlayAgainButtons(){
    disableAllButtons();
    btnMainMenuEnabled     = true;
    btnPlayAgainEnabled = true;
  }
  
  private void enablePlayAgainAndGameRoomButtons(){
    disableAllButtons();
    btnNetPlayAgainEnabled = true;  
    btnGameRoomEnabled = true;
  }
  
  /**
   * state cancelled by user
   */
  public void cancelLocalGame(){
    // Only returns the thread to idle; a running play loop sees the change and skips the result
    // screen.
    setGameState(STATE_WAITING);
  }  
  
  /**
   * cancelled by user
   */
  public void playerCancelNetGame(){
    // The state changes first, so the end of the play loop sees STATE_WAITING; canceledByUser then
    // keeps cancelNetGame from replacing it with the cancelled screen.
    setGameState(STATE_WAITING);
    MNDirect.cancelGame();
    canceledByUser = true;
  }

  /* (non-Javadoc)
   * @see com.quabelia.pipebomber.game.IGameHandler#countdown(int, int)
   */
	public void countdown(int gameType, int number) {
		// Clamps number into 1 to 4 and maps it to an external countdown state: 4 becomes
		// STATE_COUNTDOWN_4 and shows 4, while 0 is clamped to 1 and gives 8 - 1 = 7,
		// STATE_COUNTDOWN_1.
		this.gameType = gameType;
    if(number > 4){
      number = 4;
    }
    if(number < 1)
      number = 1;
    
    setGameState(STATE_COUNTDOWN_0 - number);
	}

  /* (non-Javadoc)
   * @see com.quabelia.pipebomber.game.IGameHandler#networkMessageReceived(java.lang.String, com.quabelia.multinet.MNUserInfo)
   */
	public void networkMessageReceived(String msg, MNUserInfo sender) {
	  // Network messages go to netOppField whether or not it is the current opponent.
	  netOppField.mnSessionGameMessageReceived(msg, sender);
	}

  /* (non-Javadoc)
   * @see com.quabelia.pipebomber.game.IGameHandler#startNetGame(int, int, com.quabelia.multinet.MNUserInfo, com.quabelia.multinet.MNUserInfo, int)
   */
	public void startNetGame(int gameType, int seed, MNUserInfo myUserInfo,
	    MNUserInfo oppUserInfo, int playerIndex) {

	  // Everything STATE_GAME reads is stored before the state change that lets run start the
	  // match.
	  this.gameType = gameType;
	  this.seed     = seed;
	  playerInfo    = myUserInfo;
	  oppInfo       = oppUserInfo;
	  this.playerIndex = playerIndex;
	  
    netGameWaitingToStats = false;
	  
	  Log.i("GameThread", String.format("startNetworkGame: [seed=%d]", this.seed));
	  // Skips any countdown and starts play directly.
	  setGameState(STATE_GAME);
	}

	/* (non-Javadoc)
	 * @see com.quabelia.pipebomber.game.IGameHandler#finishNetGame()
	 */
	public void finishNetGame() {
	  // Switches to the network result screen and arms the button delay.
	  setGameState(STATE_NET_GAME_FINISHED);
	}

	/* (non-Javadoc)
	 * @see com.quabelia.pipebomber.game.IGameHandler#cancelNetGame()
	 */
	public void cancelNetGame() {
	  // Ignored while stats are awaited or after the user cancelled, so those screens are not
	  // replaced by the opponent-left screen.
	  if(!netGameWaitingToStats && !canceledByUser) 
	    setGameState(STATE_NET_GAME_CANCELLED);
	}

  /* (non-Javadoc)
   * @see com.quabelia.pipebomber.game.IGameHandler#startLocalGame()
   */
	public void startLocalGame() {
	  // Clears network data so STATE_GAME uses the bot field, default names and index 0, then
	  // starts the self-timed countdown, since STATE_COUNTDOWN_0 equals STATE_AUTO_COUNTDOWN.
	  gameType = GAME_TYPE_OFFLINE;
	  seed     = (int)System.currentTimeMillis();
	  playerInfo = null;
	  oppInfo    = null;
	  playerIndex = 0;
	  setGameState(STATE_COUNTDOWN_0);
	}

  /* (non-Javadoc)
   * @see com.quabelia.pipebomber.game.IGameHandler#setGameViewEventHandler(com.quabelia.pipebomber.game.IGameViewEventHandler)
   */
	public void setGameViewEventHandler(
	    IGameViewEventHandler gameViewEventHandler) {
		this.gameViewEventHandler = gameViewEventHandler;
	}

	public void shutdown() {
		// Terminal: run exits after its current pass. If the thread is idle in
		// gameThreadLock.wait, setGameState notifies it so the loop condition is checked again.
		setGameState(STATE_STOP_THREAD);
	}

  /**
   * Handles only ACTION_DOWN, which it consumes by returning true; positions are divided by the
   * scale factors to get layout units.
   */
  public boolean onTouch(View v, MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      float x = event.getX() / ScaleHolder.getScaleX();
      float y = event.getY() / ScaleHolder.getScaleY();
      
      // During play a touch pushes the pipe under it; otherwise it is treated as a button press.
      if(gameState.get() == GameViewHandler.STATE_GAME){
        
        int pipeNo = ViewPipe.calcPipeNo(x, y);
        
        playerField.push(pipeNo);
        
			}else{
				switch (buttonPressedType(x, y)) {
					case BTN_CANCEL:
						// Only network matches tell the server and mark the cancel as the user's.
						if (gameType != GAME_TYPE_OFFLINE) {
							MNDirect.cancelGame();
							canceledByUser = true;
						}
						setGameState(STATE_WAITING);
						hideGameView(false);
						break;
					case BTN_MAIN_MENU:
						setGameState(STATE_WAITING);
						hideGameView(false);
						break;
					case BTN_PLAY_AGAIN:
						// Offline replay goes through the self-timed countdown; network replay
						// sets the session status and waits for an opponent.
						if (gameType == GAME_TYPE_OFFLINE) {
							setGameState(STATE_COUNTDOWN_0);
						} else {
							MNDirect.getSession().reqSetUserStatus(1); // Online status
							setGameState(STATE_WAITING_FOR_OPPONENT);
						}
						break;
					case BTN_GAME_ROOM:
						// Changes the session status only when it is 1, then hides the view with
						// true for showDashboard, unlike Cancel and Main Menu.
						int status = MNDirect.getSession().getStatus();
						if(status == 1) {
							MNDirect.getSession().reqSetUserStatus(100);
						}
						hideGameView(true);
						break;
					case BTN_NONE:
				}
      }
      
      return true;
      
    }
    
    return false;
  }

}
