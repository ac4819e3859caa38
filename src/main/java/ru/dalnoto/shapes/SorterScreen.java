/*
 * Runs a sorting game: three boxes each get a distinct random number from 1 to 7 and its icon, and
 * seven items carrying those numbers are scattered over the field for the player to drag onto the
 * matching box. Settings come from a JSON file. The first resize computes the scale and builds the
 * level, and that build calls createTask to deal a round. Dropping an item near its box removes it
 * from objs and plays a particle effect; when objs empties, showSuccess runs, and the next touch
 * release calls resetGame for a new round. All item listeners share the grab offset kept in dx and
 * dy.
 */
package ru.dalnoto.shapes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SorterScreen extends AbstractScreen {
	private String config_file = "data/sorter.json";
	/**
	 * Factor from stage units to window pixels, set by resize; the particle effect, drawn outside
	 * the stage, needs it.
	 */
	private float scale=1;
	private CString coords = new CString();
	
	private Skin skin;
	private Group container = new Group();
	/**
	 * Buttons whose name starts with box, in item order; createTask needs at least three and
	 * renames each to its number.
	 */
	private ArrayList<Button> boxes = new ArrayList<Button>();
	/**
	 * Items not yet sorted; an item leaves as soon as it is dropped on its box, before its fade
	 * ends, so an empty list means the round is won.
	 */
	private ArrayList<Button> objs  = new ArrayList<Button>();
	/**
	 * Box numbers of the current round, index for index with boxes.
	 */
	private int [] boxes_type = new int [3];
	private Button success, boy;
	private int width, height;
	/**
	 * Where inside an item the pointer grabbed it, kept from touchDown for touchDragged.
	 */
	float dx,dy;
	private SpriteBatch effectBatch;
	private ParticleEffect effect;
	private boolean levelBuilt = false;
	
	public SorterScreen(ShapesGame game) {
		super(game);		
		Gdx.app.log(ShapesGame.LOG, "Create SorterScreen");
		// Settings must be loaded first, because the admob state and the later level build both
		// read them.
		loadSettings(config_file);
		try {
			changeAdmobState(settings.getJSONObject("admob"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		init();
		effectBatch = new SpriteBatch();
		effect = new ParticleEffect();
		effect.load(Gdx.files.internal("data/particles/emiter3.p"), Gdx.files.internal("data/particles"));
		stage.addActor(container);	
	}
	
	@Override
	public void show() {
		Gdx.app.log(ShapesGame.LOG, "Call show()");
		super.show();
	}
	
	@Override
    public void render(float delta) {
        super.render(delta);
        // Drawn after the stage so particles show on top, with a batch whose coordinates are
        // window pixels.
        effectBatch.begin(); 
        effect.draw(effectBatch, delta);
        effectBatch.end();
    }

	@Override
	public void resize(int width, int height) {		
		Gdx.app.log(ShapesGame.LOG, "Call resize()");
		this.width=width; this.height=height;
		// On a window narrower than the stage, the stage keeps its own size and scale follows the
		// tighter side: a ratio wider than ASPECT_RATIO fits by height, otherwise by width. With
		// STAGE_WIDTH 1280, a 640-wide window gives scale 0.5.
		if (width<STAGE_WIDTH) {
			this.width = (int) STAGE_WIDTH; this.height = (int) STAGE_HEIGHT;
			float ratio = ((float)width)/height;        
	        if (ratio>ASPECT_RATIO) {
	        	scale = height/STAGE_HEIGHT;
	        } else if (ratio<ASPECT_RATIO) {
	        	scale = width/STAGE_WIDTH;
	        } else {
	        	scale = width/STAGE_WIDTH;
	        }
		} else {
			scale = width/STAGE_WIDTH;
		}
		Gdx.app.log(ShapesGame.LOG, "SCALE "+scale);
		// Only the first resize builds the level; a later one, as on a window change, keeps it.
		if (!levelBuilt) { levelBuilt = true; initLevel(); }
		super.resize(this.width,this.height); 		 
	}
	
	@Override
	public boolean keyDown(int keycode) {
		if (keycode == Keys.BACK) {
			Gdx.app.log(ShapesGame.LOG, "Back key pressed");
			game.setScreen(new MenuScreen(game));
		}
		// Returns false so the key is not marked as handled.
		return false;
	}
	
	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {		
		return super.touchDown(screenX, screenY, pointer, button);
	}
	
	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {		
		// Once every item is sorted, the next release starts a new round.
		if (objs.size()==0) resetGame();
		return super.touchUp(screenX, screenY, pointer, button);
	}
	
	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {		
		// Converts window pixels to stage units; at scale 0.5, x 300 becomes 600.
		return super.touchDragged((int)(screenX/scale), (int)(screenY/scale), pointer);
	}
	
	@Override
	public void dispose() {
		game.mm.clearSounds();
		if (effectBatch != null) effectBatch.dispose();
		if (effect != null) effect.dispose();
		// Skin stays null until the level is built.
		if (skin != null) skin.dispose();
		super.dispose();
	}
	
	/**
	 * The array starts as zeros, so no pick from 1 to 7 matches before it is filled; on a later
	 * round, old values at indices not yet overwritten are also avoided.
	 */
	public boolean isNumberExists (int n) {
		boolean res = false;
		for (int i=0; i<boxes_type.length; i++)
			if (boxes_type[i]==n) { res=true; break; }
		return res;
	}
	
	public void initLevel() {
		try {		
			game.mm.playSound(settings.getString("snd"));
		} catch (JSONException e1) {			
			e1.printStackTrace();
		}
		CPoint p = new CPoint((int) STAGE_WIDTH, (int) STAGE_HEIGHT);
		// The size goes in before any item position is computed from its pos string.
		coords.setParam("Size", p);
		skin = new Skin(Gdx.files.internal("data/uiskin.json"));
		try {
			JSONArray items = settings.getJSONArray("items");
			String s;
			for (int i=0; i<items.length();i++) {
				JSONObject o = (JSONObject)items.get(i);
				String img = o.getString("img");
				// The name falls back to the image name when no name, or an empty one, is given.
				if (!o.optString("name").equals("")) { s = o.optString("name"); } else { s=img;	}
				CPoint p1 = coords.CalcCoord(o.optString("pos"));
				int x =p1.x;
				int y =p1.y;
				TextureAtlas.AtlasRegion ar = atlas.findRegion(img);
				Button button1 = new Button(new Image(ar), skin);
				button1.setName(s);
				button1.setTransform(true);
				// Origin and position both use the centre, so pos names the button's centre: a
				// 100x60 button at (400,300) sits at (350,270).
				button1.setOrigin(button1.getWidth()/2, button1.getHeight()/2);
				button1.setPosition(x-button1.getWidth()/2, y-button1.getHeight()/2);
				button1.addListener(new ClickListener() {
					public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
						Gdx.app.log(ShapesGame.LOG, "TOUCH BTN:"+event.getListenerActor().getName());						
						Actor a = event.getListenerActor();
						// A button whose name starts with home returns to the menu; the others
						// only consume the touch.
						if (a.getName().length()>=4 && a.getName().substring(0,4).compareTo("home")==0) {  game.setScreen(new MenuScreen(game)); }
						return true;
					}
				});
				// Names must be at least three characters long; a shorter one throws here, and the
				// catch below stops loading the remaining items.
				if ( s.substring(0,3).compareTo("boy")==0)  boy = button1;
				if (s.substring(0,3).compareTo("box")==0) {
					boxes.add(button1);
					button1.addListener(new ClickListener() {
						public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
							Gdx.app.log(ShapesGame.LOG, "BOX BTN:"+event.getListenerActor().getName());						
							Actor a = event.getListenerActor();
							// The box name is its number, set by createTask, so snd_box is a
							// format string filled with that number.
							game.mm.playSound(String.format(settings.optString("snd_box"),Integer.parseInt(a.getName())));
							return true;
						}
					});
				}
				// Hidden at once until showSuccess fades it in.
				if (s.length()>=7 && s.substring(0,7).compareTo("success")==0) { success = button1;  success.addAction(Actions.fadeOut(0)); }
				container.addActor(button1);
				Gdx.app.log(ShapesGame.LOG, "Create ITEM "+i+": "+img);
			}
			// Deals the first round once the boxes are collected.
			createTask();
		} catch (Exception e) { e.printStackTrace(); }
		Gdx.app.log(ShapesGame.LOG, "Actors cnt: "+stage.getActors().size);
	}
	
	public boolean isOverlaped (Actor a) {
		boolean res=false;			
		Rectangle r1 = new Rectangle (a.getX(), a.getY(), a.getX()+a.getWidth(), a.getY()+a.getHeight());
        for (Actor o : container.getChildren()) {
        	Rectangle r =new Rectangle (o.getX(), o.getY(), o.getX()+o.getWidth(), o.getY()+o.getHeight());
        	res = r.overlaps(r1);
        	Gdx.app.log(ShapesGame.LOG, "isOverlaped "+o.getName()+"("+r.toString()+") & "+a.getName()+"("+r1.toString()+") = "+res);
        	if (res) break;
        }
        return res;
	}
	
	public boolean testPredmetPos (Actor a1, Actor a2) {
		// Two centres match when both axis gaps are under radius, a square test: box at (600,300)
		// and item at (700,420) give gaps 100 and 120, true; at (700,450) dy is 150, false. With a
		// null actor both gaps stay 0 and it returns true.
		int radius = 140;
		float x1=0,y1=0,x2=0,y2=0,dx=0,dy=0;
		if (a1!=null && a2!=null) {
			x1 = a1.getX()+a1.getWidth()/2;
			y1 = a1.getY()+a1.getHeight()/2;
			x2 = a2.getX()+a2.getWidth()/2;
			y2 = a2.getY()+a2.getHeight()/2;
			dx = Math.abs(x2-x1);
			dy = Math.abs(y2-y1);			
		}
		Gdx.app.log(ShapesGame.LOG, String.format("1:(%.0f,%.0f) 2:(%.0f,%.0f) dx:%.0f dy:%.0f", x1,y1,x2,y2,dx,dy));
		return (dx<radius && dy<radius);
	}
	
	public void createTask() {
		try {
			game.mm.playSound(settings.getString("snd_bg"), (float)settings.getDouble("snd_vol"), false, true);
			game.mm.current = null;
		} catch (JSONException e) { e.printStackTrace(); }		
		// Each pick is retried until it differs from the numbers in boxes_type; with 7 values and
		// 3 slots the loop always ends.
		for (int i=0; i<3; i++) {
			int k;
			do {
				k = new Random().nextInt(7);
				k++;
			} while (isNumberExists(k));
			boxes_type[i] = k;
			TextureAtlas.AtlasRegion ar = atlas.findRegion(String.format("i%d", boxes_type[i]));
			Button obj = new Button(new Image(ar), skin);
			obj.setName("icon");
			try {
				// icons_offsets is indexed by number minus one and places the icon inside its box.
				obj.setPosition(settings.getJSONArray("icons_offsets").getJSONArray(k-1).getInt(0),
								settings.getJSONArray("icons_offsets").getJSONArray(k-1).getInt(1));
			} catch (JSONException e) { e.printStackTrace(); }
			// The box takes its number as its name, which dropped items are compared against.
			boxes.get(i).setName(Integer.toString(k));
			boxes.get(i).addActor(obj);
		}
		int k,m;
		int total =7;
		try {
			JSONArray positions = settings.getJSONArray("positions");			
			for (int i=0; i<total;i++) {
				// Each item takes one of the three box numbers, so every item has a box; variant m
				// runs 1 to 3, but number 7 has only two, so m 3 becomes 2.
				k = boxes_type[new Random().nextInt(3)];
				m = new Random().nextInt(3)+1;
				if (k==7 && m==3) m--;
				TextureAtlas.AtlasRegion ar = atlas.findRegion(String.format("s%d%d", k,m));
				Button obj = new Button(new Image(ar), skin);
				obj.setName(Integer.toString(k));
				// Each chosen position is dropped from the local copy, so no two items share one;
				// the list needs at least seven entries, or nextInt(0) throws and the catch ends
				// the deal early.
				int n = new Random().nextInt(positions.length());
				String pos = positions.getString(n);
				positions = remove (n, positions);
				CPoint p = coords.CalcCoord(pos);
				obj.setPosition(p.x,p.y);				
				obj.addListener(new InputListener() {
					@Override
						public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
							Gdx.app.log(ShapesGame.LOG, "touchDown:"+event.getListenerActor().getName()+"("+x+","+y+")");							
							// Stores the grab point in the item's own coordinates.
							dx=x; dy=y;
							Gdx.app.log(ShapesGame.LOG, "Delta: "+dx+","+dy);
							return true;
						}		
					
					@Override
					public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
						Gdx.app.log(ShapesGame.LOG, "touchUp: "+event.getListenerActor().getName());
						Actor a = event.getListenerActor();
						for (int i=0; i<boxes.size(); i++)
							if (Integer.parseInt(a.getName())==Integer.parseInt(boxes.get(i).getName()))
								if (testPredmetPos(boxes.get(i), a)) {
									Gdx.app.log(ShapesGame.LOG, "Remove predmet");
									// Removed before the fade starts so the empty check below sees
									// the final count.
									objs.remove(a);
									a.addAction(Actions.sequence(Actions.fadeOut(0.3f), new Action(){
										@Override public boolean act (float delta) {
											Gdx.app.log(ShapesGame.LOG, "remove predmet after action "+actor.getName());
											actor.remove();
											game.mm.playSound("data/mp3/crystal.mp3", 0.5f);
											return true;
										}				
									}));
									// The effect sits near the box centre, shifted 35 left and 20
									// up in stage units, then multiplied by scale into window
									// pixels.
									float ex = boxes.get(i).getX()+boxes.get(i).getWidth()/2+-35;
									float ey = boxes.get(i).getY()+boxes.get(i).getHeight()/2+20;
									effect.setPosition(scale*ex, scale*ey);
			                        effect.start();
									if (objs.size()==0) {
										Gdx.app.log(ShapesGame.LOG, "FINISHED");
										showSuccess();
									}
								}												
						};
						
					public void touchDragged (InputEvent event, float x, float y, int pointer) {
						Gdx.app.log(ShapesGame.LOG, String.format("touchDragged: (%f,%f) %s", x, y, event.getListenerActor().getName()));
						Actor a = event.getListenerActor();
						// Adding the pointer's move minus the grab offset keeps the grabbed point
						// under the pointer.
						float nx = a.getX()+x-dx;
						float ny = a.getY()+y-dy;		
						int w = (int)a.getWidth(), h = (int)a.getHeight();
				    	// keep the dragged item inside the 1280x800 virtual field
				    	if (w+nx<STAGE_WIDTH && h+ny<STAGE_HEIGHT && nx>0 && ny >0) a.setPosition(nx, ny);
				    	
						};
				});
				objs.add(obj);
				container.addActor(obj);	    			
			}		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void resetGame() {
		Gdx.app.log(ShapesGame.LOG, "Call resetGame");
		game.mm.stopAllSound();
		// Undoes showSuccess; success and boy must have been among the items, or this throws.
		success.addAction(Actions.fadeOut(0.4f));
		boy.addAction(Actions.fadeIn(0.4f));
		for (int i=0; i<boxes.size(); i++) {
			// Child 1 is the icon createTask added after the image the button was built with;
			// removing it lets createTask add a fresh one.
			boxes.get(i).getChildren().get(1).remove();
			boxes.get(i).addAction(Actions.fadeIn(0.3f));
		}
		createTask();
	}
	
	public void showSuccess() {
		game.mm.stopSound();
		// The finish sound plays only after the fade-in completes.
		success.addAction(Actions.sequence(Actions.fadeIn(0.4f), new Action(){
			@Override public boolean act (float delta) {
				game.mm.playSound(settings.optString("snd_finish"));
				return true;
			}
		}));
		boy.addAction(Actions.fadeOut(0.4f));
		for (int i=0; i<boxes.size(); i++)
			boxes.get(i).addAction(Actions.fadeOut(0.3f));
	}
			
	public JSONArray remove (int idx, JSONArray from) {			
		// Builds a new array with every entry except idx, leaving from unchanged; entries are read
		// as strings.
		JSONArray ja = new JSONArray();
		for (int i=0; i<from.length();i++)
			if (idx!=i)
					try {
						ja.put(from.getString(i));	
				} catch (JSONException e) {
					e.printStackTrace();
				}
		return ja;
	}
}
