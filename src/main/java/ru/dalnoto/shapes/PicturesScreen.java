/*
 * Picture menu screen that reads "data/pictures.json", sets the ad state, and on the first resize
 * builds one button per entry in "items". Touches are scaled the same way as in MenuScreen. Each
 * button's name picks the action: "home" goes back to the menu, "logo" opens a link, and names
 * starting with "i" open a PuzzlesScreen with the number that follows. Sounds are played and
 * cleared through game.mm, and the back key returns to a new MenuScreen.
 */
package ru.dalnoto.shapes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicturesScreen extends AbstractScreen {

	private String config_file = "data/pictures.json";
	private float scale = 1;
	private int width, height;
	/**
	 * Set on the first resize so the buttons and the "snd" sound are not repeated.
	 */
	private boolean levelBuilt = false;
	private Skin skin;

	public PicturesScreen(ShapesGame game) {
		super(game);

		Gdx.app.log(ShapesGame.LOG, "Create PicturesScreen");

		// Подгружаем настройки и ресурсы уровня
		loadSettings(config_file);
		try {
			changeAdmobState(settings.getJSONObject("admob"));
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		// Инициализация уровня в процессе создания набора ресурсов
		init();
		// Для сетки инициализация происходит в resize
		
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
	public void resize(int width, int height) {
		
		Gdx.app.log(ShapesGame.LOG, "Call resize()");
		
		this.width = width;
		this.height = height;
		if (width < STAGE_WIDTH) {
			this.width = (int) STAGE_WIDTH;
			this.height = (int) STAGE_HEIGHT;
			if ((float) width / height > ASPECT_RATIO)
				scale = height / STAGE_HEIGHT;
			else if ((float) width / height < ASPECT_RATIO)
				scale = width / STAGE_WIDTH;
			else
				scale = width / STAGE_WIDTH;

		}
		Gdx.app.log(ShapesGame.LOG, "SCALE " + scale);

		// Only the first resize builds the buttons and plays "snd"; a later one keeps them.
		if (!levelBuilt) {
			levelBuilt = true;
			initLevel();
		}

		try {
			// Unlike the buttons, the background sound request is made on every resize, not only
			// the first.
			game.mm.playSound(settings.getString("snd_bg"), (float)settings.getDouble("snd_vol"), false, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		super.resize(this.width, this.height);
	}

	@Override
	public boolean keyDown(int keycode) {
		// A new MenuScreen is created each time, so it loads its own settings and starts its own
		// music.
		if (keycode == Keys.BACK) {
			Gdx.app.log(ShapesGame.LOG, "Back key pressed");
			
			game.setScreen(new MenuScreen(game));
		}		
		// Returning false even after switching screens leaves the key event unconsumed.
		return false;
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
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
		
		// Sounds started through game.mm on this screen are cleared here; the skin is null if no
		// resize ran.
		game.mm.clearSounds();
		if (skin != null) skin.dispose();
		
		super.dispose();
	}

	public void initLevel() {

		try {
			// Played once, when the buttons are first built.
			game.mm.playSound(settings.getString("snd"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}		
		
		CPoint p;

		CString coords = new CString();
		p = new CPoint((int) STAGE_WIDTH, (int) STAGE_HEIGHT);
		coords.setParam("Size", p);

		skin = new Skin(Gdx.files.internal("data/uiskin.json"));
		Button button;

		try {
			JSONArray items = settings.getJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				JSONObject c = (JSONObject) items.get(i);
				String img = c.getString("img");
				String name = img;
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
				// Offsetting by half the size centres the button on the point from "pos".
				button.setPosition(x - button.getWidth() / 2, y - button.getHeight() / 2);

				button.addListener(new ClickListener() {
					@Override
					public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

						Gdx.app.log(ShapesGame.LOG, "TOUCH BTN:" + event.getListenerActor().getName());
						Actor a = event.getListenerActor();

						// Each check stands alone, and a name matches by its prefix.
						if (a.getName().length() >= 4 && a.getName().substring(0, 4).compareTo("home") == 0) {
							game.setScreen(new MenuScreen(game));
						}

						if (a.getName().length() >= 4 && a.getName().substring(0, 4).compareTo("logo") == 0) {
							game.urlfetch.openURL(game.urlfetch.getParameter("home_url"));
						}

						// The rest of the name is read as the puzzle number: "i12" opens
						// PuzzlesScreen with 12, so numbers here can have more than one digit.
						if (a.getName().length() >= 2 && a.getName().substring(0, 1).compareTo("i") == 0) {
							game.setScreen(new PuzzlesScreen(game, Integer.parseInt(a.getName().substring(1))));
						}
						
						
						return true;
					}
				});

				stage.addActor(button);
				Gdx.app.log(ShapesGame.LOG, "Create ITEM " + i + ": " + img);
				
			}
		} catch (Exception e) {
			// An error stops the loop; buttons already added stay on the stage.
			e.printStackTrace();
		}

		Gdx.app.log(ShapesGame.LOG, "Actors cnt: " + stage.getActors().size);

	}
}
