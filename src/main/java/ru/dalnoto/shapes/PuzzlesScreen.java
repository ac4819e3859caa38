/*
 * Builds one numbered puzzle level: navigation buttons come from the settings' "items" list, and
 * the draggable pieces and a template sprite come from the n-th entry of "puzzles". The
 * constructor loads settings and works out deadZone, the strip kept free for the ad. The first
 * resize sets scale and calls initLevel, which adds the navigation buttons and then calls
 * createTask. calcPosition scatters the pieces, and their drag listeners share the dx/dy grab
 * offset. Touch coordinates are divided by scale before they reach the base class.
 */
package ru.dalnoto.shapes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PuzzlesScreen extends AbstractScreen {

	private String config_file = "data/puzzles.json";
	
	private TextureAtlas puzzleAtlas;
	/**
	 * Set only in createTask, from the item named "tpl", and drawn by renderOnTop with its own
	 * batch.
	 */
	private Sprite tpl;
	/**
	 * Screen pixels per stage unit, set in resize.
	 */
	private float scale = 1;
	private SpriteBatch tplBatch;
	private CString coords = new CString();
	private Group container = new Group();
	/**
	 * Grab offset inside the touched piece, one pair shared by all pieces; touchDown sets it and
	 * touchDragged subtracts it.
	 */
	private float dx;
	private float dy;
	/**
	 * 1-based puzzle number; createTask reads puzzles[n-1].
	 */
	private int n = 1;
	private int width;
	private int height;
	/**
	 * Height in stage units below STAGE_HEIGHT that pieces may not enter; zero when ads are off.
	 */
	private int deadZone = 0;
	private CPoint p;
	private Skin skin;
	private boolean levelBuilt = false;
	
	/**
	 * loadSettings must run before the admob reads below, since they come from settings.
	 */
	public PuzzlesScreen(ShapesGame game, int n) {
		super(game);
		Gdx.app.log(ShapesGame.LOG, "Create PuzzlesScreen");
		this.n = n;
		tplBatch = new SpriteBatch(); 
		p = new CPoint((int) STAGE_WIDTH, (int) STAGE_HEIGHT);
		coords.setParam("Size", p);
		loadSettings(config_file);
		// Расчёт площади для рекламы:
		CPoint pos = game.urlfetch.advSize();			
		// The ad height from urlfetch is the default; an admob deadZone setting, when readable,
		// replaces it.
		deadZone = pos.y;
		try {
			changeAdmobState(settings.getJSONObject("admob"));
			deadZone = settings.getJSONObject("admob").getInt("deadZone");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Premium, ads off on the device or ads off in settings each clear the strip; a missing
		// admob entry throws and leaves deadZone as it was.
		try {
		if (game.urlfetch.isPremium() || !game.urlfetch.getAdmobState() || !settings.getJSONObject("admob").getBoolean("enabled"))
			deadZone = 0;
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		Gdx.app.log(ShapesGame.LOG, "adMob size: " + pos.x + "x" + pos.y + " deadZone:" + deadZone);	
        init();
		// Создаём контейнер для картинок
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
	}

	@Override
	public void renderOnTop() {
		tplBatch.begin();
		tpl.draw(tplBatch);
		tplBatch.end();
	}
	
	@Override
	public void resize(int width, int height) {
		Gdx.app.log(ShapesGame.LOG, "Call resize()");
		this.width =  width;
		this.height = height;
		// A window narrower than the stage keeps the stage size as this.width/height and fits by
		// the limiting side: relatively wider than ASPECT_RATIO uses height/STAGE_HEIGHT,
		// otherwise width/STAGE_WIDTH.
		if (width < STAGE_WIDTH) {
			this.width = (int) STAGE_WIDTH;
			this.height = (int) STAGE_HEIGHT;
			float rate = (float) width / height;
			if (rate > ASPECT_RATIO) 
				scale = (float) height/STAGE_HEIGHT;
			else if (rate < ASPECT_RATIO)
				scale = (float) width /STAGE_WIDTH;
			else 
				scale = (float) width /STAGE_WIDTH;
		}
		else {
			// A wide enough window keeps its real size and scales by width alone.
			scale = (float) width /STAGE_WIDTH;
		}
		Gdx.app.log(ShapesGame.LOG, "SCALE " + scale);
		// Only the first resize builds the buttons and the pieces; a later one keeps them.
		if (!levelBuilt) {
			levelBuilt = true;
			initLevel();
		}
		try {
			// Runs on every resize, not only the first.
			game.mm.playSound(settings.getString("snd_bg"), (float) settings.getDouble("snd_vol"), false, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    // The base class gets the adjusted size, not the raw window size.
	    super.resize(this.width, this.height);
	}
	
	@Override
	public boolean keyDown(int keycode) {
		if(keycode == Keys.BACK) {
			Gdx.app.log(ShapesGame.LOG, "Back key pressed");
			game.setScreen(new MenuScreen(game));
		}
		// Returns false even for BACK, so the key is not reported as handled.
		return false;
	}
	
	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		// Screen pixels become stage units, e.g. with scale 0.5 a touch at (300,200) becomes
		// (600,400).
		return super.touchDown((int) (x / scale), (int) (y / scale), pointer, button);
	}
	
	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		return super.touchUp(x, y, pointer, button);
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		return super.touchDragged((int) (x / scale), (int) (y / scale), pointer);
	}
	
	@Override
	public void dispose() {
		// Each resource is disposed only if it was created, since initLevel may not have run.
		game.mm.clearSounds();
		if (tplBatch != null) tplBatch.dispose();
		if (puzzleAtlas != null) puzzleAtlas.dispose();
		if (skin != null) skin.dispose();
		super.dispose();
	}

	public void resetGame() {
	}

	public void showSuccess() {
	}
	
	public void initLevel() {
		try {
			game.mm.playSound(settings.getString("snd"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Kept in a field for dispose and reused by createTask for the piece buttons, so it must
		// exist before createTask runs.
		skin = new Skin(Gdx.files.internal("data/uiskin.json"));
		try {
			JSONArray items = settings.getJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				JSONObject o = (JSONObject) items.get(i);
				String img = o.getString("img");
				// A missing or empty name falls back to the image name.
				String name = !o.optString("name").equals("") ? o.optString("name") : img;
				// Вычисляем центр
				p = coords.CalcCoord(o.optString("pos"));
				int x = p.x;
				int y = p.y;
				// Ищем изображение по его имени в текстурном атласе
				TextureAtlas.AtlasRegion ar = atlas.findRegion(img);
				Button button = new Button(new Image(ar), skin);
				button.setName(name);
				button.setTransform(true);
				button.setOrigin(button.getWidth() / 2, button.getHeight() / 2);
				button.setPosition(x - button.getWidth() / 2, y - button.getHeight() / 2); 
				button.addListener(new ClickListener() {
					@Override
					public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
						// Only the first four characters of the name choose the action, so "next2"
						// also moves forward; a name shorter than four matches nothing.
						Gdx.app.log(ShapesGame.LOG, "TOUCH BTN:" + event.getListenerActor().getName());
						Actor a = event.getListenerActor();
						// Возврат к экрану картинок
						if (a.getName().length() >= 4 && a.getName().substring(0, 4).compareTo("home") == 0)
							game.setScreen(new PicturesScreen(game));
						// Кнопка переход вперёд
						if (a.getName().length() >= 4 && a.getName().substring(0, 4).compareTo("next") == 0) {
							a.addAction(Actions.sequence(Actions.scaleTo(1.1f, 1.1f, 0.3f), Actions.scaleTo(1f, 1f, 0.3f)));
							try {
								// Wraps forward: with 5 puzzles, n=5 opens 1 and n=3 opens 4.
								game.setScreen(new PuzzlesScreen(game, n < settings.getJSONArray("puzzles").length() ? n + 1 : 1));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// Кнопка переход назад
						if (a.getName().length() >= 4 && a.getName().substring(0, 4).compareTo("prev") == 0) {
							a.addAction(Actions.sequence(Actions.scaleTo(1.1f, 1.1f, 0.3f), Actions.scaleTo(1f, 1f, 0.3f)));
							try {
								// Wraps backward: n=1 opens the last puzzle.
								game.setScreen(new PuzzlesScreen(game, n > 1 ? n - 1 : settings.getJSONArray("puzzles").length()));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
						return true;
					}

				});
				container.addActor(button);
				Gdx.app.log(ShapesGame.LOG, "Create ITEM " + i + ": " + img);
			}
			// Runs after the navigation buttons, so they are already in container; any exception
			// stops the remaining items.
			createTask();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Gdx.app.log(ShapesGame.LOG, "Actors cnt: " + stage.getActors().size);
	}
	
	/**
	 * Checks a's bounds against each child of container and stops at the first hit;
	 * Rectangle.overlaps is strict, so shared edges do not count.
	 */
	public boolean isOverlaped(Actor a) {
		boolean res = false;
		Rectangle r1 = new Rectangle(a.getX(), a.getY(), a.getWidth(), a.getHeight());
		for (Actor o : container.getChildren()) {
			Rectangle r = new Rectangle(o.getX(), o.getY(), o.getWidth(), o.getHeight());
			res = r.overlaps(r1);
			Gdx.app.log(ShapesGame.LOG, "isOverlaped " + o.getName() + "(" + r.toString() + ") & " + a.getName() + "("+r1.toString()+") = " + res);
			if (res) break;
		}
		return res;
	}
	
	/**
	 * x is drawn from 70..1169 and y from 70..719. A spot past the stage edge or into the strip is
	 * always redrawn, e.g. deadZone 50 needs y + h <= STAGE_HEIGHT - 60. Bounds are tested first,
	 * so overlap is checked and tries counted only for in-bounds spots; after 100 overlapping
	 * tries an overlapping spot is kept.
	 */
	public void calcPosition(Actor a) {
		int x;
		int y;
		int tries = 0;
		int w = (int) a.getWidth();
		int h = (int) a.getHeight();
		// Случайная позиция в пределах экрана вне рекламной зоны; на пересечения не более 100 попыток
		do {
			x = new Random().nextInt(1100) + 70;
			y = new Random().nextInt(650) + 70;
			a.setPosition(x, y);
		} while (
					((x + w > STAGE_WIDTH) || (y + h > STAGE_HEIGHT) || (STAGE_HEIGHT - (y + h) - 10 < deadZone)) || 
					(isOverlaped(a) && tries++ < 100)
				);
	}
	
	public void createTask() {
		try {
			String s = settings.getString("path");
			// The pattern is path plus "#bg", so a format specifier in path receives n.
			s = String.format(s + "#bg", n);
			puzzleAtlas = addBgTexture(s);
			// n is 1-based, the array 0-based.
			JSONArray items = settings.getJSONArray("puzzles").getJSONObject(n-1).getJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				JSONObject o = (JSONObject) items.get(i);
				String img = o.getString("img");
				String name = !o.optString("name").equals("") ? o.optString("name") : img;
				// Вычисляем центр
				p = coords.CalcCoord(o.optString("pos"));
				int x = p.x;
				int y = p.y;
				// Ищем изображение по его имени в текстурном атласе
				TextureAtlas.AtlasRegion ar = puzzleAtlas.findRegion(img);
				// The item named "tpl" becomes the background template sprite drawn in renderOnTop,
				// not a button.
				if (name.equals("tpl")) { 
					tpl = new Sprite(ar);
					// The sprite is scaled by screen height over stage height from its bottom-left
					// origin; its x is converted to pixels by the width ratio, its y is not.
					tpl.setScale((float) Gdx.graphics.getHeight() / STAGE_HEIGHT);
					tpl.setOrigin(0,0);
					tpl.setPosition((x - tpl.getWidth() / 2) * Gdx.graphics.getWidth() / STAGE_WIDTH, y - tpl.getHeight() / 2);
				} else {
					Button button = new Button(new Image(ar), skin);
					button.setName(name);
					button.setTransform(true);
					button.setOrigin(button.getWidth() / 2, button.getHeight() / 2);
					button.setPosition(x - button.getWidth() / 2, y - button.getHeight() / 2);
					// Replaces the pos-based position set just above, so pieces start at random
					// spots.
					calcPosition(button);
					button.addListener(new InputListener() {
						@Override
						public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
							Gdx.app.log(ShapesGame.LOG, "touchDown:" + event.getListenerActor().getName() + "(" + x + "," + y + ")");
							dx = x; dy = y;
							Gdx.app.log(ShapesGame.LOG,"Delta: " + dx + "," + dy);
							return true;
						}
	
						@Override
						public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
							Gdx.app.log(ShapesGame.LOG, "touchUp: " + event.getListenerActor().getName());
						}
						
						@Override
						public void touchDragged(InputEvent event, float x, float y, int pointer) {
							Gdx.app.log(ShapesGame.LOG, String.format("touchDragged: (%f,%f) %s", x, y, event.getListenerActor().getName()));
							Actor a = event.getListenerActor();
							// Keeps the grab point under the finger, e.g. a piece at (100,200)
							// grabbed at (10,20) and dragged to local (15,18) moves to (105,198).
							float nx = a.getX() + x - dx;
							float ny = a.getY() + y - dy;
							int w = (int) a.getWidth();
							int h = (int) a.getHeight();
							// A move that would leave the stage or enter the strip is dropped, not
							// clamped.
							if ((w + nx < STAGE_WIDTH) && (h + ny + deadZone < STAGE_HEIGHT) && (nx > 0) && (ny > 0)) a.setPosition(nx, ny);
						}
					});
					container.addActor(button);
				}
				Gdx.app.log(ShapesGame.LOG, "Create ITEM " + i + ": " + img);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
