/*
 * Shows one shape's detail images as buttons that pulse and play a named sound when tapped, along
 * with home, next and prev buttons read from data/details.json. The constructor loads the settings
 * and the admob block. The first resize calls initLevel, which builds the navigation buttons and
 * then calls showDetails for shape num. showDetails adds the detail buttons and starts playNext,
 * which chains timer tasks that touch up to the first three detail buttons in turn. Every instance
 * shares the static timer, and back, home, next, prev or a tap on a detail cancels it.
 */
package ru.dalnoto.shapes;

import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailsScreen extends  AbstractScreen {

	private int width, height;
	private TextureAtlas shapeAtlas;
	/**
	 * A 1-based shape number: showDetails reads entry num-1 of the "shapes" array.
	 */
	private int num = 0;
	private String config_file = "data/details.json";
	private Skin skin;
	private float scale=1;
	/**
	 * Static, so every screen shares one timer; each constructor replaces it with a fresh one,
	 * because a cancelled Timer accepts no new tasks.
	 */
	static public Timer timer;
	/**
	 * Index in buttons of the next detail to auto-play; only the timer tasks in playNext read and
	 * advance it.
	 */
	private int cur_item = 0;
	private boolean levelBuilt = false;

	public ArrayList<Button> buttons = new ArrayList<Button>();
	
	public DetailsScreen(ShapesGame game, int num)
	{
		super(game);
		Gdx.app.log(ShapesGame.LOG, "Create DetailsScreen");
		setDefaultUncaughtExceptionHandler();
		timer = new Timer();
		
		this.num = num;
		loadSettings(config_file);
		try {
			changeAdmobState(this.settings.getJSONObject("admob"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		init();
	}
	
	@Override
	public void show() {
		Gdx.app.log(ShapesGame.LOG, "Call show()");
		super.show();
	}

	@Override
	public boolean keyDown(int keycode) {
		Gdx.app.log(ShapesGame.LOG, "keyDown: " + keycode);
		if (keycode == Keys.BACK) {
			Gdx.app.log(ShapesGame.LOG, "Back key pressed");
			timer.cancel();
			timer.purge();
			game.mm.stopAllSound();
			game.setScreen(new BoardScreen(game));
		}
		return false;
	}
	
	@Override
	public void resize(int width, int height){
		this.width=width;
		this.height=height;
		
		// A window narrower than the stage keeps the stage size, and scale follows the tighter
		// side: height when the window is wider than ASPECT_RATIO, otherwise width.
		if(width < STAGE_WIDTH){
			this.width=(int) STAGE_WIDTH;
			this.height=(int) STAGE_HEIGHT;
			float f = ((float)width/(float)height);
			if(f > ASPECT_RATIO){
				scale=(float)height/STAGE_HEIGHT;
			} else if(f < ASPECT_RATIO){
				scale=(float)width/STAGE_WIDTH;
			} else {
				scale=(float)width/STAGE_WIDTH;
			}
		}
		
		// Only the first resize builds the buttons and starts the turns; a later one keeps them.
		if (!levelBuilt) {
			levelBuilt = true;
			initLevel(1);
		}

		super.resize(this.width,this.height);
	}

	public void initLevel(int level){
		skin = new Skin(Gdx.files.internal("data/uiskin.json"));

		CString coords = new CString();
		CPoint p = new CPoint((int) STAGE_WIDTH, (int) STAGE_HEIGHT);
		coords.setParam("Size", p);
		try {
			JSONArray array = this.settings.getJSONArray("items");
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = (JSONObject) array.get(i);
				String img = item.getString("img");
				// An absent or empty "name" falls back to the image name; the name's first four
				// letters later pick the button's role.
				String name = (!item.optString("name").equals("")) ? item.optString("name") : img;
				
				// A default of -1 means no scale is applied, because of the check before setScale.
				scale = (float) item.optDouble("scale", -1);

				p = coords.CalcCoord(item.optString("pos"));
				int x = p.x;
				int y = p.y;

				AtlasRegion ar = atlas.findRegion(img);
				Button b1 = new Button(new Image(ar), skin);
				b1.setName(name);
				b1.setTransform(true);
				b1.setOrigin(b1.getWidth()/2, b1.getHeight()/2);
				// Shifting by half the size centres the button on the point CalcCoord returned.
				b1.setPosition(x - b1.getWidth()/2, y - b1.getHeight()/2);
				
				if(scale > 0)
					b1.setScale(scale);
				
				b1.addListener(new ClickListener() {
					@Override
					public boolean touchDown (InputEvent event, float x , float y, int pointer, int button) {
						Gdx.app.log(ShapesGame.LOG, "TOUCH BTN:" + event.getListenerActor().getName());
						final Actor actor = event.getListenerActor();
						
						// The length check keeps substring from throwing on names shorter than
						// four characters.
						if(actor.getName().length() >= 4 && actor.getName().substring(0, 4).compareTo("home") == 0) {
							timer.cancel();
							game.mm.stopAllSound();
							game.setScreen(new BoardScreen(game));
						}
						
						if(actor.getName().length() >= 4 && actor.getName().substring(0, 4).compareTo("next") == 0) {
							timer.cancel();
							game.mm.stopAllSound();
							actor.addAction(
								Actions.sequence(
									Actions.scaleTo(1.1f, 1.1f, 0.3f),
									Actions.scaleTo(1f, 1f, 0.3f)
								)
							);
							try {
								// Wraps forward: with 5 shapes, num 3 goes to 4 and num 5 goes
								// back to 1.
								game.setScreen(new DetailsScreen(game, (num < settings.getJSONArray("shapes").length()) ? num + 1 : 1));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
						if(actor.getName().length() >= 4 && actor.getName().substring(0, 4).compareTo("prev") == 0) {
							timer.cancel();
							game.mm.stopAllSound();
							actor.addAction(
								Actions.sequence(
									Actions.scaleTo(1.1f, 1.1f, 0.3f),
									Actions.scaleTo(1f, 1f, 0.3f)
								)
							);
							try {
								// Wraps backward: with 5 shapes, num 1 goes to 5.
								game.setScreen(new DetailsScreen(game, (num > 1) ? num - 1 : settings.getJSONArray("shapes").length()));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
						return true;
					}
				});
				stage.addActor(b1);

				Gdx.app.log(ShapesGame.LOG, "ITEM " + i + ": " + img);

			}
			// The details are added after the navigation buttons, so they are drawn above them.
			this.showDetails(num); 
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
	}
	
	public void playNext(long time){
		TimerTask task = new TimerTask(){
			public void run() {
				Gdx.app.log(ShapesGame.LOG, "TimerTask run");
				Gdx.app.log(ShapesGame.LOG, "cur_item: " + cur_item + " buttons: " + buttons.toString());
				// A shape with fewer than three details ends its turns after the last one.
				if (cur_item >= buttons.size()) return;
				final Button b = buttons.get(cur_item);
				// The pulse and the sound change the stage and the shared music, so they run on the
				// render thread, between frames.
				Gdx.app.postRunnable(new Runnable() {
					public void run() {
						actorTouch(b);
					}
				});
				// Auto-play stops after the item at index 2.
				if(cur_item < 2){
					// The next turn waits for this sound's length plus 200 ms; a 1500 ms sound
					// schedules the next touch after 1700 ms. Items 0, 1 and 2 play, and then the
					// chain ends.
					long t = game.urlfetch.getMp3Duration(b.getName()) + 200;
					cur_item++;
					playNext(t);
				}
			}
		};
		Gdx.app.log(ShapesGame.LOG, "Schedule timer " + time);
		try {
			// Scheduling on a cancelled Timer throws IllegalStateException, so a tap during
			// auto-play makes a pending turn fail here quietly instead of crashing.
			timer.schedule(task, time);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void actorTouch(Actor a){
		// the button's base scale is kept in its left padding
		float pl = ((Button) a).getPadLeft();
		a.addAction(
			Actions.sequence(
				Actions.scaleTo(pl + 0.1f, pl + 0.1f, 0.3f),
				Actions.scaleTo(pl, pl, 0.3f)
			)
		);
		Gdx.app.log(ShapesGame.LOG, "SND: " + a.getName());
		game.mm.playSound(a.getName());
	}
	public void showDetails(int num){

		Gdx.app.log(ShapesGame.LOG, "showDetails: " + num);

		CString coords = new CString();
		CPoint p = new CPoint((int) STAGE_WIDTH, (int) STAGE_HEIGHT);
		coords.setParam("Size", p);
		try {
			// A num outside 1 to the array length throws, and the catch below leaves the screen
			// without details or auto-play.
			JSONObject shape = (JSONObject) this.settings.getJSONArray("shapes").get(num-1);
			shapeAtlas = new TextureAtlas(Gdx.files.internal(shape.getString("atlas")));

			JSONArray array = shape.getJSONArray("imgs");
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = (JSONObject) array.get(i);
				String img = item.getString("img");
				String name = item.getString("snd");
				float scale = (float) item.optDouble("scale", 1);
				Gdx.app.log(ShapesGame.LOG, "Subimages: " + img + " scale: "+ scale);

				p = coords.CalcCoord(item.optString("pos"));
				int x = p.x;
				int y = p.y;

				AtlasRegion ar = shapeAtlas.findRegion(img);
				Button b1 = new Button(new Image(ar), skin);
				b1.setName(name);
				// Stores the base scale so that actorTouch can pulse around it rather than around
				// 1.
				b1.padLeft(scale);
				b1.setTransform(true);
				b1.setOrigin(b1.getWidth()/2, b1.getHeight()/2);
				b1.setPosition(x - b1.getWidth()/2, y - b1.getHeight()/2);
				b1.setScale(scale);
				b1.addListener(new ClickListener() {
					@Override
					public boolean touchDown (InputEvent event, float x , float y, int pointer, int button) {
						Gdx.app.log(ShapesGame.LOG, "TOUCH BTN:" + event.getListenerActor().getName());
						Actor actor = event.getListenerActor();
						actorTouch(actor);
						try {
							// A manual tap ends the remaining auto-play turns for this screen.
							timer.cancel();
						}catch(Exception e){}
						return true;
					}
				});
				stage.addActor(b1);
				buttons.add(b1);
			}

		// The first turn runs at once; each later turn is scheduled from inside the previous task.
		playNext(0);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}
	@Override
	public void dispose() {
		// Releases the shared music, the skin and the shape atlas loaded for this screen before
		// the base class cleans up.
		game.mm.dispose();
		if (skin != null) skin.dispose();
		if (shapeAtlas != null) shapeAtlas.dispose();
		super.dispose();
	}
	
	/**
	 * Installs a process-wide handler that logs the thread name and message, then hands the
	 * exception on to the handler that was there before, so the platform still reports it.
	 */
	private static void setDefaultUncaughtExceptionHandler() {
	    // Replacing the default handler can throw SecurityException, which is caught and logged
	    // here.
	    try {
	        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
	        Thread.setDefaultUncaughtExceptionHandler(
	            new Thread.UncaughtExceptionHandler() {
	                @Override
	                public void uncaughtException(Thread t, Throwable e) {
	                    Log.d("ERROR", "Uncaught Exception detected in thread: " + t.getName() + " => " + e.getMessage());
	                    if (previous != null) previous.uncaughtException(t, e);
	                }
	            });
	    } catch (SecurityException e) {
	        Log.d("ERROR", "Could not set the Default Uncaught Exception Handler: " + e.getMessage());
	    }
	}
}
