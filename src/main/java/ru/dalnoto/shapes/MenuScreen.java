/*
 * Main menu screen that reads its layout, ad and sound settings from the "data/mainmenu.json"
 * config, starts looping background music, and turns each entry of the "items" array into a
 * button. The constructor must load settings before anything reads them, while the buttons wait
 * for the first resize call. Each button's click listener picks an action from the button's name:
 * open a game screen, open a link through game.urlfetch, or start a purchase. Touch positions from
 * the window are divided by scale before they reach the base class, so they line up with stage
 * coordinates.
 */
package ru.dalnoto.shapes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuScreen extends AbstractScreen {

	private String config_file = "data/mainmenu.json";
	/**
	 * Factor that maps window pixels to stage units; it stays 1 unless resize sees a window
	 * narrower than STAGE_WIDTH, and it keeps its last value afterwards.
	 */
	private float scale = 1;
	private Music music;
	private int width, height;
	/**
	 * Guards initLevel so the buttons are built only once.
	 */
	private boolean levelBuilt = false;
	private Skin skin;
	
	public MenuScreen(ShapesGame game) {
		super(game);
		Gdx.app.log(ShapesGame.LOG, "Create MenuScreen");

		// Подгружаем настройки и ресурсы уровня
		loadSettings(config_file);
		// Runs after loadSettings because every settings read in this class depends on it; a
		// missing "admob" object is only logged.
		try {
			changeAdmobState(settings.getJSONObject("admob"));
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		// Инициализация уровня в процессе создания набора ресурсов
		init();
		// Для сетки инициализация происходит в resize
		
		try {
			// The music is created once per MenuScreen and released in dispose, so each new
			// MenuScreen starts its own copy.
			music = Gdx.audio.newMusic(Gdx.files.internal(settings.getString("snd_bg")));
			music.setVolume((float)settings.getDouble("snd_vol"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		music.setLooping(true);
		music.play();
	}

	@Override
	public void show() {
		Gdx.app.log(ShapesGame.LOG, "Call show()");
		super.show();
		// With the back key not caught, the platform handles it on the menu, while PicturesScreen
		// catches it to return here.
		Gdx.input.setCatchBackKey(false);
	}

	@Override
	public void render(float delta) {
		super.render(delta);
	}

	@Override
	public void resize(int width, int height) {
		this.width = width;
		this.height = height;
		// Only a window narrower than the stage is rescaled; the stage keeps its full size and the
		// scale shrinks to fit.
		if (width < STAGE_WIDTH) {
			this.width = (int) STAGE_WIDTH;
			this.height = (int) STAGE_HEIGHT;
			// A window wider than ASPECT_RATIO fits by height, a narrower or equal one by width,
			// so the whole stage stays visible.
			if ((float) width / height > ASPECT_RATIO)
				scale = height / STAGE_HEIGHT;
			else if ((float) width / height < ASPECT_RATIO)
				scale = width / STAGE_WIDTH;
			else
				scale = width / STAGE_WIDTH;
	
		}
		Gdx.app.log(ShapesGame.LOG, "SCALE " + scale);

		// Only the first resize builds the buttons; a later one, as on a window change, keeps them.
		if (!levelBuilt) {
			levelBuilt = true;
			initLevel(1);
		}

		super.resize(this.width, this.height);
	}

	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		// Example: with scale 0.5, a touch at (100, 40) reaches the stage as (200, 80).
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
		music.dispose();
		if (skin != null) skin.dispose();
		super.dispose();
	}

	/**
	 * Finds the item whose "img" is "i" followed by v (v = 3 matches "i3") and returns its "url";
	 * it returns an empty string when nothing matches or the JSON cannot be read.
	 */
	public String getAppUrl(int v) {
		String s = "";
		try {
			JSONArray items = settings.getJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				JSONObject c1 = (JSONObject) items.get(i);
				if (c1.getString("img").compareTo("i" + Integer.toString(v)) == 0) {
					return c1.getString("url");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s;
	}

	public void initLevel(int state) {

		int k;
		int delay = 0;
		CPoint p;

		CString coords = new CString();
		p = new CPoint((int) STAGE_WIDTH, (int) STAGE_HEIGHT);
		coords.setParam("Size", p);

		// The skin is kept in a field so dispose can release it; it stays null if no resize ever
		// ran.
		skin = new Skin(Gdx.files.internal("data/uiskin.json"));
		Button button;

		try {
			JSONArray items = settings.getJSONArray("items");
			int i = 0;
			while (i < items.length()) {
				JSONObject c = (JSONObject) items.get(i);
				String img = c.getString("img");
				String name = img;
				// A button takes its image name unless the item gives a non-empty "name", and that
				// name drives the click handling below.
				if (!c.optString("name").isEmpty())
					name = c.optString("name");
				p = coords.CalcCoord(c.optString("pos"));
				int x = p.x;
				int y = p.y;

				TextureAtlas.AtlasRegion ar = atlas.findRegion(img);
				button = new Button(new Image(ar), skin);
				button.setName(name);
				button.setTransform(true);
				button.setOrigin(button.getWidth() / 2, button.getHeight() / 2);
				// With the origin set to the middle, the position offset makes the point from
				// "pos" the button's centre, so scaling or rotating keeps it in place.
				button.setPosition(x - button.getWidth() / 2, y - button.getHeight() / 2);

				button.addListener(new ClickListener() {
					@Override
					public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
						Gdx.app.log(ShapesGame.LOG, "TOUCH BTN:" + event.getListenerActor().getName());
						Actor a = event.getListenerActor();

						// Names are matched by prefix, so "stop2" and "stop" both start a
						// purchase.
						if (a.getName().length() >= 4 && a.getName().substring(0, 4).compareTo("stop") == 0) {
							game.urlfetch.onBuyButtonClicked();
						}

						if (a.getName().length() >= 4 && a.getName().substring(0, 4).compareTo("logo") == 0) {
							game.urlfetch.openURL(game.urlfetch.getParameter("home_url"));
						}

						if (a.getName().length() >= 6 && a.getName().substring(0, 6).compareTo("shapes") == 0) {
							game.setScreen(new BoardScreen(game));
						}

						if (a.getName().length() >= 7 && a.getName().substring(0, 7).compareTo("sorting") == 0) {
							game.setScreen(new SorterScreen(game));
						}

						if (a.getName().length() >= 8 && a.getName().substring(0, 8).compareTo("pictures") == 0) {
							game.setScreen(new PicturesScreen(game));
						}

						// Only names of exactly two characters, such as "i4", open a link, so an
						// item number has to be a single digit.
						if (a.getName().length() == 2 && a.getName().substring(0, 1).compareTo("i") == 0) {
							int n = Integer.parseInt(a.getName().substring(1));
							String url = getAppUrl(n);
							game.urlfetch.openURL(url);
						}

						return true;
					}
				});
				
				// Premium users do not see the "stop2" button.
				if (game.urlfetch.isPremium() && name.compareTo("stop2") == 0) {	
					button.setVisible(false);
				}

				k = 10;
				// Items with "main" set to 1 bob up and down by k while "jamping" is on: up 10,
				// down 20 and back up 10 over 2.8 seconds, with no net drift. Each such item
				// starts one second after the one before it, so the third waits 2 s.
				if (settings.getBoolean("jamping") && c.optInt("main") == 1) {
					button.addAction(Actions.sequence(Actions.delay(delay * 1f), Actions.forever(Actions.sequence(Actions.moveBy(0, k, 0.7f), Actions.moveBy(0, -2 * k, 1.4f), Actions.moveBy(0, k, 0.7f)))));
					delay++;
				}

				stage.addActor(button);
				Gdx.app.log(ShapesGame.LOG, "Create ITEM " + i + ": " + img);
				i++;
			}
		} catch (Exception e) {
			// A bad item ends the loop, so the items before it keep their buttons and the later
			// ones get none.
			e.printStackTrace();
		}

		Gdx.app.log(ShapesGame.LOG, "Actors cnt: " + stage.getActors().size);

	}
}
