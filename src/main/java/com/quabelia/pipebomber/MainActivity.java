/*
 * Runs the app's single activity. It inflates the menu, instructions and game views once, swaps
 * between them through changeContentView, and keeps viewState as the record of which one is
 * showing. Game logic lives in GameViewHandler, and network events reach it through
 * NetGameEventHandler; both call back here through IGameViewEventHandler. UI requests go through
 * activityHandler, whose messages handleMessage turns into dashboard and button show or hide
 * calls. Lifecycle callbacks cancel running games, unload and reload bomb images around pauses,
 * and tear everything down in onDestroy.
 */
package com.quabelia.pipebomber;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.quabelia.multinet.MNDirect;
import com.quabelia.multinet.MNDirectButton;
import com.quabelia.multinet.MNDirectPopup;
import com.quabelia.multinet.MNDirectUIHelper;
import com.quabelia.multinet.core.IMNSessionEventHandler;
import com.quabelia.multinet.core.MNSession;
import com.quabelia.multinet.core.MNSessionEventHandlerAbstract;
import com.quabelia.pipebomber.game.GameViewHandler;
import com.quabelia.pipebomber.game.IGameViewEventHandler;
import com.quabelia.pipebomber.net.NetGameEventHandler;
import com.quabelia.pipebomber.view.ImageHolder;
import com.tapjoy.TapjoyConnect;

/**
 * Main activity of application. Here creates all views and shows it by
 * necessary way
 * 
 */
public class MainActivity extends Activity implements IGameViewEventHandler,
	Handler.Callback
{

	/**
	 * Message codes for activityHandler. handleMessage maps each code to one dashboard or button
	 * call, and it leaves any other code unhandled.
	 */
	public static final int	HANDLE_HIDE_ALL				= 0;
	public static final int	HANDLE_SHOW_BUTTON			= 1;
	public static final int	HANDLE_HIDE_BUTTON			= 2;
	public static final int	HANDLE_SHOW_DASHBOARD		= 3;
	public static final int	HANDLE_HIDE_DASHBOARD		= 4;

	// View state constants
	private static final int STATE_INSTRUCTIONS = 0;
	/**
	 * These codes are the switch keys in changeContentView and the values stored in viewState.
	 */
	private static final int STATE_MAIN_MENU = 1;
	private static final int STATE_OFFLINE_GAME = 2;
	private static final int STATE_NETWORK_GAME = 3;

	// Current view state
	private int				viewState;

	// Views whose allows to have active only one at the same time
	private View			mainMenuView;
	private View			instructionsView;
	private View			gameView;

	// Objects that implements some game`s logic
	private GameViewHandler	gameViewHandler;
	private NetGameEventHandler	netGameEventHandler;

	// Handler whose communicate between other threads and main
	private Handler			activityHandler	= new Handler(this);

	private ImageView		btnPlayNow;
	private ImageView		btnMultiplayer;
	private ImageView		btnInstructions;
	private ImageView		btnBack;

	/**
	 * When true, the next onRestart keeps the current view instead of returning to the main menu.
	 * onRestart clears it again after each run.
	 */
	private boolean			stayInQuabeliaView;

	
	/**
	 * Set once onResume has opened the dashboard or a user change was seen, so onResume opens the
	 * dashboard at most once per activity instance.
	 */
	private boolean showedLoginScreen = false;
	
	/**
	 * Override system`s function onCreate
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		stayInQuabeliaView = false;
		
		// The analytics and offer sessions start before any view exists. The Flurry session is
		// ended in onDestroy, after super.onDestroy.
		TapjoyConnect.requestTapjoyConnect(this, "YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY");
		
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		
		// Initialize all views to activity
		initViews();

		// Initialize buttons in views
		setupButtonsInViews();

		// Go to initial view
		viewState = -1;
		// viewState was just set to -1, which matches no state, so this call is never skipped.
		// onCreate runs on the UI thread, so runOnUiThread performs the swap at once and viewState
		// is STATE_MAIN_MENU before initGame runs.
		changeContentView(STATE_MAIN_MENU);

		// Initialize all components that handle game`s logic
		initGame();
		// initGame must run before initQuabelia, because MNDirect.init receives
		// netGameEventHandler, which is still null until initGame creates it.
		initQuabelia();
		
		// The listener is registered only when a session exists after initQuabelia. onDestroy
		// removes this same handler object.
		MNSession session = MNDirect.getSession();
		if (session !=null)
		{
			session.addEventHandler(eventHandler);
		}

	}

	private IMNSessionEventHandler eventHandler = new MNSessionEventHandlerAbstract() 
	{
		public void mnSessionUserChanged(long newUserId)
		{
			// The new id is compared with the static oldUserId, so a repeated notice for the same
			// user does nothing. A real change marks the login screen as handled and queues a
			// dashboard hide.
			if (oldUserId != newUserId)
			{
				oldUserId = newUserId;
				showedLoginScreen = true;
				activityHandler.sendEmptyMessage(HANDLE_HIDE_DASHBOARD);
			}
		}
		public void mnSessionGameStartCountdownTick(int countdown) 
		{
			// The first tick that arrives in a menu state switches to the game view and hides the
			// dashboard and button. Every tick, including that one, is then forwarded to
			// gameViewHandler.
			if(viewState == STATE_INSTRUCTIONS || viewState == STATE_MAIN_MENU)
			{
				changeContentView(STATE_NETWORK_GAME);
				activityHandler.sendEmptyMessage(HANDLE_HIDE_ALL);
			}
			gameViewHandler.setCountDownTick(countdown);
		}
	};
	
	/**
	 * Static, so the last seen user id outlives activity instances. Because it starts at 0, the
	 * first non-zero user id takes the change branch.
	 */
	static long oldUserId = 0;
	
	@Override
	protected void onRestart()
	{
		Log.w("MainActivity", String.format("onRestart: [stayInQuabeliaView=%b; viewState=%d]", stayInQuabeliaView, viewState));

		// stayInQuabeliaView is cleared on every restart, so any restart without it set returns
		// to the main menu, and a game left there is cancelled first.
		if (!stayInQuabeliaView)
		{
			if (viewState == STATE_OFFLINE_GAME)
			{
				gameViewHandler.cancelLocalGame();
			}
			else if (viewState == STATE_NETWORK_GAME)
			{
				gameViewHandler.playerCancelNetGame();
			}
			changeContentView(STATE_MAIN_MENU);
		}
		stayInQuabeliaView = false;
		
		super.onRestart();
	}

	/**
	 * Override system`s function onDestroy
	 */
	@Override
	protected void onDestroy()
	{

		// Teardown order: detach the session listener, stop the game handler and cut its link back
		// here, unhook every view from its parent, then shut the session down before
		// super.onDestroy.
		MNSession session = MNDirect.getSession();
		if (session !=null)
		{
			session.removeEventHandler(eventHandler);
		}
		
		gameViewHandler.shutdown();
		gameViewHandler.setGameViewEventHandler(null);
		netGameEventHandler = null;
		gameViewHandler = null;
		MNDirect.getView().setHostActivity(null);
		releaseView(mainMenuView);
		releaseView(instructionsView);
		releaseView(gameView);
		releaseView(MNDirect.getView());
		mainMenuView = null;
		instructionsView = null;
		gameView = null;
		MNDirect.shutdownSession();

		super.onDestroy();
		
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Override system`s function onKeyDown
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Stays true for the back key, so that key is always consumed. At the main menu the
		// activity finishes only when the dialog's Yes button is pressed.
		boolean result = true;

		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Log.i("MainActivity", "Current viewState is " + String.valueOf(viewState));
			switch (viewState)
			{
				case STATE_INSTRUCTIONS:
					changeContentView(STATE_MAIN_MENU);
					break;
				case STATE_MAIN_MENU:
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
					dialogBuilder.setTitle(R.string.exit);
					dialogBuilder.setMessage(R.string.yousure);
					// The No listener is empty, so the dialog simply closes.
					dialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					dialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
					dialogBuilder.show();
					break;
				case STATE_OFFLINE_GAME:
					changeContentView(STATE_MAIN_MENU);
					gameViewHandler.cancelLocalGame();
					break;
				case STATE_NETWORK_GAME:
					changeContentView(STATE_MAIN_MENU);
					gameViewHandler.playerCancelNetGame();
					break;
				default:
					break;
			}

		}
		else
		{
			// Home cancels a running game but still passes the key to the superclass for its
			// default handling.
			if (keyCode == KeyEvent.KEYCODE_HOME)
			{
				Log.i("MainActivity", "KEYCODE_HOME");
				switch (viewState)
				{
					case STATE_OFFLINE_GAME:
						gameViewHandler.cancelLocalGame();
						break;
					case STATE_NETWORK_GAME:
						gameViewHandler.playerCancelNetGame();
						break;
					default:
						break;
				}
				result = super.onKeyDown(keyCode, event);
			}
			else
			{
				result = super.onKeyDown(keyCode, event);
			}
		}

		return result;
	}

	private void releaseView(View view)
	{
		// Null views and views with no parent are left alone.
		if (view != null)
		{
			ViewGroup vg = (ViewGroup) view.getParent();
			if (vg != null)
			{
				vg.removeView(view);
			}
		}
	}

	/**
	 * Picks the view, the orientation and a handler message for the target state, then posts the
	 * actual swap to the UI thread. For example, STATE_OFFLINE_GAME gives gameView, landscape and
	 * HANDLE_HIDE_ALL. viewState changes only inside the runnable, so two calls made off the UI
	 * thread before it runs can both pass the equality check. An unknown state returns with no
	 * effect.
	 */
	private synchronized void changeContentView(int nextViewState)
	{

		if (nextViewState != viewState)
		{
			int requestedOrientation;
			View contentView;

			switch (nextViewState)
			{
				case STATE_INSTRUCTIONS:
					contentView = instructionsView;
					requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					activityHandler.sendEmptyMessage(HANDLE_SHOW_BUTTON);
					break;
				case STATE_MAIN_MENU:
					contentView = mainMenuView;
					requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					activityHandler.sendEmptyMessage(HANDLE_SHOW_BUTTON);
					// Entering the main menu also reloads the bomb images, after a GC request and
					// a 500 ms sleep on the calling thread.
					afterLoginActivityCall();
					break;
				case STATE_OFFLINE_GAME:
					contentView = gameView;
					requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					activityHandler.sendEmptyMessage(HANDLE_HIDE_ALL);
					break;
				case STATE_NETWORK_GAME:
					contentView = gameView;
					requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					activityHandler.sendEmptyMessage(HANDLE_HIDE_ALL);
					break;
				default:
					return;
			}

			final View cv = contentView;
			final int ro = requestedOrientation;
			final int newState = nextViewState;
			runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					setRequestedOrientation(ro);
					setContentView(cv);
					cv.requestFocus();
					viewState = newState;
					// The floating button follows orientation: it is hidden in the landscape game
					// states and shown in the portrait menu states.
					if (ro == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
					{
						MNDirectButton.hide();
					}
					else
					{
						MNDirectButton.show();
					}
				}
			});

		}
	}

	// Initialize all objects that handle game`s logic
	private void initGame()
	{
		// gameView must already be inflated, because its game_field SurfaceView gets
		// gameViewHandler as both surface callback and touch listener before start() is called.
		gameViewHandler = new GameViewHandler();
		netGameEventHandler = new NetGameEventHandler();
		gameViewHandler.setGameViewEventHandler(this);
		netGameEventHandler.setGameViewEventHandler(this);
		netGameEventHandler.setMainHandler(activityHandler);
		netGameEventHandler.setGameHandler(gameViewHandler);
		SurfaceView gamePanel = (SurfaceView) gameView.findViewById(R.id.game_field);
		gamePanel.getHolder().addCallback(gameViewHandler);
		gamePanel.setOnTouchListener(gameViewHandler);
		gameViewHandler.start();
	}

	// Create all activity`s views
	private void initViews()
	{
		LayoutInflater inflater = this.getLayoutInflater();
		mainMenuView = inflater.inflate(R.layout.main_menu, null);
		instructionsView = inflater.inflate(R.layout.instructions, null);
		gameView = inflater.inflate(R.layout.game, null);
	}

	// Check if playing is available and return the result
	private boolean isPlayingEnable()
	{
		// Playing needs a session whose status is neither 0 nor 1 and a non-zero user id. Any
		// failed check returns false.
		MNSession session = MNDirect.getSession();

		if (session == null)
		{
			return false;
		}

		int sessionStatus = session.getStatus();

		if (sessionStatus == 0 || sessionStatus == 1)
		{
			return false;
		}

		if (session.getMyUserId() == 0)
		{
			return false;
		}

		return true;
	}

	// Setup buttons for all views
	private void setupButtonsInViews()
	{
		btnPlayNow = (ImageView) mainMenuView.findViewById(R.id.btn_play_now);
		btnMultiplayer = (ImageView) mainMenuView.findViewById(R.id.btn_multiplayer);
		btnInstructions = (ImageView) mainMenuView.findViewById(R.id.btn_instructions);
		btnBack = (ImageView) instructionsView.findViewById(R.id.btn_back);

		btnPlayNow.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Each button clears its pressed look before acting.
				v.setPressed(false);
				// Without a usable session, the dashboard is shown instead of starting the local
				// game.
				if (isPlayingEnable())
				{
					changeContentView(STATE_OFFLINE_GAME);
					gameViewHandler.startLocalGame();
				}
				else
				{
					MNDirectUIHelper.showDashboard();
				}
			}
		});

		btnMultiplayer.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				v.setPressed(false);
				if (isPlayingEnable())
				{
					// The dashboard opens either way. The jump command is sent first only when
					// playing is possible.
					MNDirect.execAppCommand("jumpToMultiplayerModeSelect", null);
				}

				MNDirectUIHelper.showDashboard();
			}
		});

		btnInstructions.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				v.setPressed(false);
				changeContentView(STATE_INSTRUCTIONS);
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				v.setPressed(false);
				changeContentView(STATE_MAIN_MENU);
			}

		});
	}

	// Initialize all net components for game
	private void initQuabelia()
	{
		// The secret built here, netGameEventHandler (already created by initGame) and this
		// activity are passed to MNDirect.init. The launch intent is handed over after that.
		String GAME_SECRET = MNDirect.makeGameSecretByComponents(0, 0,
			0, 0);

		MNDirect.init(0, GAME_SECRET, netGameEventHandler, this);
		MNDirect.handleApplicationIntent(getIntent());
		MNDirectButton.initWithLocation(53);
		MNDirectPopup.init(15);
	}

	// Override interface function from IGameViewEventHandler
	/**
	 * Show game view
	 */
	@Override
	public void showGameView()
	{
		changeContentView(STATE_NETWORK_GAME);

	}

	// Override interface function from IGameViewEventHandler
	/**
	 * Hide current view and show main menu. Can display dashboard if the
	 * parameter is true
	 * 
	 */
	@Override
	public void hideGameView(boolean displayDashboard)
	{
		// The dashboard request goes through activityHandler, so it is handled after the
		// show-button message that changeContentView queued.
		changeContentView(STATE_MAIN_MENU);
		if (displayDashboard)
		{
			activityHandler.sendEmptyMessage(HANDLE_SHOW_DASHBOARD);
		}
	}

	private void beforeLoginActivityCall()
	{
		// Paired with afterLoginActivityCall: onPause unloads the bomb images and onResume reloads
		// them. Each step makes a GC request and sleeps 500 ms on the UI thread, and an
		// interrupted sleep is ignored.
		ImageHolder.unloadBombImages();
		System.gc();
		try
		{
			Thread.sleep(500);
		}
		catch (InterruptedException e)
		{
		}
	}

	private void afterLoginActivityCall()
	{
		System.gc();
		try
		{
			Thread.sleep(500);
		}
		catch (InterruptedException e)
		{
		}
		ImageHolder.smartLoadBombImages();
	}

	@Override
	protected void onPause()
	{
		beforeLoginActivityCall();
		// The host activity is cleared on pause and set again on resume, so the dashboard helper
		// is detached between the two.
		MNDirectUIHelper.setHostActivity(null);
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		afterLoginActivityCall();
		MNDirectUIHelper.setHostActivity(this);
		// Opens the dashboard on the first resume, unless a user change has already set
		// showedLoginScreen.
		if(!showedLoginScreen)
		{
			MNDirectUIHelper.showDashboard();
			showedLoginScreen = true;
		}
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		boolean result = true;
		// Runs on the main thread, where activityHandler was built during construction. Each known
		// code maps to one call; an unknown code returns false, so the message is not treated as
		// handled.
		if (msg.what == HANDLE_HIDE_ALL)
		{
			MNDirectUIHelper.hideDashboard();
			MNDirectButton.hide();
		}
		else
		{
			if (msg.what == HANDLE_SHOW_BUTTON)
			{
				MNDirectButton.show();
			}
			else
			{
				if (msg.what == HANDLE_HIDE_BUTTON)
				{
					MNDirectButton.hide();
				}
				else
				{
					if (msg.what == HANDLE_SHOW_DASHBOARD)
					{
						MNDirectUIHelper.showDashboard();
					}
					else
					{
						if (msg.what == HANDLE_HIDE_DASHBOARD)
						{
							MNDirectUIHelper.hideDashboard();
						}
						else
						{
							result = false;
						}
					}
				}
			}
		}
		return result;
	}
}
