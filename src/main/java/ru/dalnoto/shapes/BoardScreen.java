/*
 * Board screen that reads data/board.json (or its resolution variant), applies its advert block,
 * and loads the atlas and background through init(). On the first resize it turns each entry of
 * the "items" array into a button placed by CString in 1280×800 stage coordinates. What a tap does
 * depends on the button's name. Touch coordinates are divided by a scale worked out in resize.
 * Back returns to the menu.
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

public class BoardScreen extends AbstractScreen {

    private int width;
    private int height;
    /**
     * Separate from the parent's field of the same name; it is passed explicitly to loadSettings.
     */
    private String config_file = "data/board.json";

    /**
     * Stays 1 unless a resize is narrower than 1280; touchDown and touchDragged divide by it.
     */
    private float scale = 1;
    /**
     * Set before initLevel runs, so buttons are built only once.
     */
    private boolean levelBuilt = false;
    private Skin skin;

    public BoardScreen(final ShapesGame game) {
        super(game);

        Gdx.app.log(ShapesGame.LOG, "Create BoardScreen");

        loadSettings(config_file);

        try {
            changeAdmobState(settings.getJSONObject("admob"));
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

            float aspectRatio = (float) width / (float) height;

            if (aspectRatio > ASPECT_RATIO) {
                scale = ((float) height / STAGE_HEIGHT);
            } else if (aspectRatio < ASPECT_RATIO) {
                scale = ((float) width / STAGE_WIDTH);
            } else {
                scale = ((float) width / STAGE_WIDTH);
            }
        }

        Gdx.app.log(ShapesGame.LOG, "SCALE " + scale);
        // Only the first resize builds the buttons; a later one, as on a window change, keeps them.
        if (!levelBuilt) {
            levelBuilt = true;
            initLevel();
        }

        try {
            // Starts the "snd_bg" track looped at "snd_vol" without stopping the current track;
            // the cached Music is reused, so later resizes call play on the same instance.
            game.mm.playSound(settings.getString("snd_bg"), (float) settings.getDouble("snd_vol"), false, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Passes the adjusted size, so a narrow screen gets a 1280×800 viewport in the base class.
        super.resize(this.width, this.height);
    }

    @Override
    public boolean keyDown(int keycode) {
        // Returns false even on Back, so the stage also receives the key.
        if (keycode == Keys.BACK) {
            Gdx.app.log(ShapesGame.LOG, "Back key pressed");
            game.setScreen(new MenuScreen(game));
        }
        return false;
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        // Maps screen pixels back to stage units before logging; with scale 0.6, x = 300 becomes
        // 500.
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
        // Disposes every cached sound before the base class frees the stage; skin is only created
        // by initLevel, so it may still be null.
        game.mm.clearSounds();
        if (skin != null) skin.dispose();
        super.dispose();
    }

    /**
     * Plays "snd" at the default volume, stopping the current track first, then builds the
     * buttons. A "Size" of 1280×800 lets position keywords resolve against the stage.
     */
    public void initLevel() {
        try {
            game.mm.playSound(settings.getString("snd"));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        CString coords = new CString();
        CPoint p = new CPoint((int) STAGE_WIDTH, (int) STAGE_HEIGHT);
        coords.setParam("Size", p);

        // Create skin
        skin = new Skin(Gdx.files.internal("data/uiskin.json"));

        try {
            JSONArray items = settings.getJSONArray("items");

            for (int i = 0; i < items.length(); i++) {
                JSONObject o = (JSONObject) items.get(i);
                String img = o.getString("img");
                // An empty or missing "name" falls back to the region name, and that name decides
                // what a tap does.
                String s = (!o.optString("name").equals("")) ? o.optString("name") : img;
                // Missing "scale" gives -1, which skips setScale below.
                float scale = (float) o.optDouble("scale", -1);
                CPoint p1 = coords.CalcCoord(o.optString("pos"));
                int x = p1.x;
                int y = p1.y;

                final TextureAtlas.AtlasRegion ar = atlas.findRegion(img);

                final Button button1 = new Button(new Image(ar), skin);
                button1.setName(s);

                // Transform must be on for setScale to apply; with the origin at the centre,
                // scaling grows about the centre, and setPosition places the button's centre on
                // the computed point.
                button1.setTransform(true);
                button1.setOrigin(button1.getWidth() / 2, button1.getHeight() / 2);
                button1.setPosition(x - button1.getWidth() / 2, y - button1.getHeight() / 2);

                if (scale > 0) button1.setScale(scale);

                button1.addListener(new ClickListener() {
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                        Gdx.app.log(ShapesGame.LOG, "TOUCH BTN:" + event.getListenerActor().getName());

                        Actor a = event.getListenerActor();

                        // Prefix rules: a name starting "home" opens the menu, "logo" opens the
                        // "home_url" parameter, and "i" followed by a number opens DetailsScreen
                        // for that number, for example "i3" gives 3. Returning true consumes the
                        // touch.
                        if ((a.getName().length() >= 4) && (a.getName().substring(0, 4).compareTo("home") == 0)) {
                            game.setScreen(new MenuScreen(game));
                        }
                        if ((a.getName().length() >= 4) && (a.getName().substring(0, 4).compareTo("logo") == 0)) {
                            game.urlfetch.openURL(game.urlfetch.getParameter("home_url"));
                        }
                        if ((a.getName().length() >= 2) && (a.getName().substring(0, 1).compareTo("i") == 0)) {
                            game.setScreen(new DetailsScreen(game, Integer.parseInt(a.getName().substring(1))));
                        }
                        return true;
                    }
                });

                stage.addActor(button1);

                Gdx.app.log(ShapesGame.LOG, "Create ITEM " + i + ": " + img);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        Gdx.app.log(ShapesGame.LOG, "Actors cnt: " + stage.getActors().size);
    }
}
