/*
 * Base screen for the game's menus and boards: it builds a scene2d stage of fixed 1280×800 virtual
 * size, draws an optional full-screen background sprite under it each frame, and lays a
 * full-parent overlay image on top that fades out over 0.3 s and then hides itself. Subclasses are
 * expected to fill settings through loadSettings and then call init(), which loads the atlas named
 * in settings and takes the background region from it, so addBackground only works once atlas is
 * set. Input reaches the screen itself first and then, after show(), the stage, through one
 * multiplexer. Advert placement is read from a JSON block and passed to the platform request
 * handler.
 */
package ru.dalnoto.shapes;

import android.os.Build;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import org.json.JSONException;
import org.json.JSONObject;

public class AbstractScreen implements Screen, InputProcessor {

    /**
     * ASPECT_RATIO works out to 1280 / 800 = 1.6 and is the reference that subclasses compare the
     * real screen against.
     */
    protected static final float STAGE_HEIGHT = 800f;
    protected static final float STAGE_WIDTH = 1280f;
    protected static final float ASPECT_RATIO = STAGE_WIDTH / STAGE_HEIGHT;
    /**
     * The screen itself is the first processor, so its key and touch handlers see each event
     * before the stage that show() adds later.
     */
    protected InputMultiplexer inputMultiplexer = new InputMultiplexer(this);

    public final ShapesGame game;
    public Stage stage;
    public Image fadeImage;
    private Texture fadeTexture;
    public Sprite background; // background sprite
    protected SpriteBatch batch;

		/*
         * Settings
		 */
    public TextureAtlas atlas;
    public JSONObject settings;
    public String config_file;

    public AbstractScreen(final ShapesGame game) {
        Gdx.app.log(ShapesGame.LOG, "Create AbstractScreen");
        this.game = game;
        // Actors are placed in this fixed coordinate space whatever the device resolution;
        // resize() only changes the viewport.
        stage = new Stage(STAGE_WIDTH, STAGE_HEIGHT, true);
        // Creates the batch up front so render() can use the field directly.
        getBatch();

        fadeTexture = new Texture(Gdx.files.internal("data/imgs/1x1y.jpg"));
        fadeImage = new Image(fadeTexture);
        fadeImage.setFillParent(true);

        // The second action makes the overlay invisible once the fade ends and returns true, which
        // marks the sequence as finished.
        fadeImage.addAction(Actions.sequence(Actions.fadeOut(0.3f), new Action() {
            @Override
            public boolean act(float delta) {
                fadeImage.setVisible(false);
                return true;
            }
        }));

        stage.addActor(fadeImage);
    }

    /**
     * Reads settings, so loadSettings must already have run; if settings is null or a key is
     * missing, the exception is printed and the screen continues without an atlas or background.
     */
    protected void init() {
        Gdx.input.setCatchMenuKey(true);
        Gdx.input.setCatchBackKey(true);

        try {
            String bg = settings.getString("atlas");
            if (bg != null) {
                atlas = new TextureAtlas(Gdx.files.internal(bg));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // addBackground looks the region up in atlas, so a failed atlas load above also ends
            // up in this catch.
            addBackground(settings.getString("background"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected String getName() {
        return getClass().getSimpleName();
    }

    public SpriteBatch getBatch() {
        if (batch == null)
            batch = new SpriteBatch();
        return batch;
    }

    @Override
    public void render(float delta) {
        stage.act(delta);

        Gdx.gl.glClearColor(0.45f, 0.62f, 0.81f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        batch.begin();
        if (background != null)
            background.draw(batch);
        batch.end();

        stage.draw();
        renderOnTop();
    }

    /**
     * Empty hook that subclasses override to draw after the stage.
     */
    public void renderOnTop() {

    }

    @Override
    public void resize(int width, int height) {
        Gdx.app.log(ShapesGame.LOG, "Resizing screen: " + getName() + " to: " + width + " x " + height);

        if (Gdx.graphics.getWidth() > STAGE_WIDTH) {
            float nw = width / (Gdx.graphics.getWidth() / STAGE_WIDTH);
            float nh = height / (Gdx.graphics.getHeight() / STAGE_HEIGHT);

            stage.setViewport(nw, nh, true);

            stage.getCamera().position.set(nw / 2, nh / 2, 0);
        } else {
            stage.setViewport(width, height, true);

            stage.getCamera().position.set(width / 2, height / 2, 0);
        }
    }

    @Override
    public void show() {
        Gdx.app.log(ShapesGame.LOG, "Showing screen: " + getName());

        // The stage is added here rather than in the constructor, so it only receives input once
        // the screen is shown.
        inputMultiplexer.addProcessor(stage);

        Gdx.input.setInputProcessor(inputMultiplexer);

        // Brings the overlay above actors that subclasses added after construction, so the fade
        // covers them too.
        fadeImage.toFront();
    }

    @Override
    public void hide() {
        Gdx.app.log(ShapesGame.LOG, "Hiding screen: " + getName());

        // Hiding frees the stage, overlay, atlas and batch, so a hidden screen cannot be shown
        // again. A new instance is needed.
        dispose();
    }

    @Override
    public void pause() {
        Gdx.app.log(ShapesGame.LOG, "Pausing screen: " + getName());
    }

    @Override
    public void resume() {
        Gdx.app.log(ShapesGame.LOG, "Resuming screen: " + getName());
    }

    @Override
    public void dispose() {
        Gdx.app.log(ShapesGame.LOG, "Disposing screen: " + getName());

        stage.dispose();
        fadeTexture.dispose();

        if (atlas != null) {
            atlas.dispose();
        }

        if (batch != null)
            batch.dispose();
    }

    @Override
    public boolean keyDown(int keycode) {
        Gdx.app.log(ShapesGame.LOG, "keyDown: " + getName() + " key: " + keycode);
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        Gdx.app.log(ShapesGame.LOG, "keyUp: " + getName() + " key: " + keycode);
        return false;
    }

    @Override
    public boolean keyTyped(char keycode) {
        Gdx.app.log(ShapesGame.LOG, "keyTyped: " + getName() + " key: " + keycode);
        return false;
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {

        Gdx.app.log(ShapesGame.LOG, "touchDown: " + getName() + " x: " + x + " y: " + y);
        return false;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {

        Gdx.app.log(ShapesGame.LOG, "touchUp: " + getName() + " x: " + x + " y: " + y);
        return false;
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {

        Gdx.app.log(ShapesGame.LOG, "touchDragged: " + getName() + " x: " + x + " y: " + y);
        return false;
    }

    @Override
    public boolean mouseMoved(int x, int y) {
        return false;
    }

    @Override
    public boolean scrolled(int amount) {
        return false;
    }


    /*
     * User functions
     */
    public String getFileContent(String filename) {
        // Throws if the internal file is missing; loadSettings relies on that to detect a missing
        // variant.
        FileHandle fh = Gdx.files.internal(filename);
        return fh.readString();
    }

    public void loadSettings() {
        loadSettings(config_file);
    }

    /**
     * Looks first for a resolution-specific copy by inserting "WxH/" after every slash; on a
     * 1280×800 device "data/board.json" becomes "data/1280x800/board.json". If that read fails it
     * reads the plain path, and a failure there is not caught. A JSON parse error is printed and
     * leaves settings as it was.
     */
    public void loadSettings(String config_file) {
        Gdx.app.log(ShapesGame.LOG, "loadSettings: " + config_file);
        String s;

        // The size comes from the platform request handler, not from Gdx.graphics.
        CPoint size = game.requestHandler.getScreenSize();

        try {
            s = config_file.replace("/", "/" + size.x + "x" + size.y + "/");
            Gdx.app.log(ShapesGame.LOG, "find: " + s);
            s = getFileContent(s);
        } catch (Exception e) {
            Gdx.app.log(ShapesGame.LOG, "not found");
            Gdx.app.log(ShapesGame.LOG, "load: " + config_file);
            s = getFileContent(config_file);
        }

        try {
            settings = new JSONObject(s);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The scale is the larger of height/800 and width/1280, so the sprite covers the whole screen;
     * on 1920×1080 this is max(1.35, 1.5) = 1.5. With the origin at 0,0 the sprite grows from the
     * bottom-left corner.
     */
    public void addBackground(String bg) {
        float f = (Gdx.graphics.getHeight() / STAGE_HEIGHT) > (Gdx.graphics.getWidth() / STAGE_WIDTH) ? (Gdx.graphics.getHeight() / STAGE_HEIGHT)
                : (Gdx.graphics.getWidth() / STAGE_WIDTH);
        TextureAtlas.AtlasRegion tr = atlas.findRegion(bg);
        background = new Sprite(tr);
        background.setScale(f);
        background.setOrigin(0, 0);
    }

    /**
     * Takes "atlasPath#regionName", loads that atlas, and sets background from the named region;
     * the caller owns the returned atlas and must dispose it.
     */
    public TextureAtlas addBgTexture(String atl) {
        String[] a = atl.split("#");
        float f = (Gdx.graphics.getHeight() / STAGE_HEIGHT) > (Gdx.graphics.getWidth() / STAGE_WIDTH) ? (Gdx.graphics.getHeight() / STAGE_HEIGHT)
                : (Gdx.graphics.getWidth() / STAGE_WIDTH);
        TextureAtlas atlas = new TextureAtlas(Gdx.files.internal(a[0]));
        background = new Sprite(atlas.findRegion(a[1]));
        background.setScale(f);
        background.setOrigin(0, 0);

        return atlas;
    }

    /**
     * Expects "enabled" and, when it is true, a "pos" string of seven comma-separated fields:
     * "horizontal|vertical", four integer margins, a scale, and a value passed as the first
     * argument of showAdMob. Any parse error is printed and skips everything after it, showAds
     * included. When enabled is false, only showAds(false) is called.
     */
    public void changeAdmobState(JSONObject o) {
        Gdx.app.log(ShapesGame.LOG, "changeAdmobState: " + o.toString());
        try {
            boolean state = o.getBoolean("enabled");
            if (state) {
                String[] a = o.getString("pos").split(",");
                String[] pos = a[0].split("\\|");
                // Horizontal words center, left and right, and vertical words center, top and
                // bottom, become RelativeLayout rules; any other word adds no rule.
                RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                if (pos[0].equalsIgnoreCase("center"))
                    adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                if (pos[0].equalsIgnoreCase("left"))
                    adParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                if (pos[0].equalsIgnoreCase("right"))
                    adParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                if (pos[1].equalsIgnoreCase("center"))
                    adParams.addRule(RelativeLayout.CENTER_VERTICAL);
                if (pos[1].equalsIgnoreCase("top"))
                    adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                if (pos[1].equalsIgnoreCase("bottom"))
                    adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                // The same two words are mirrored as Gravity flags OR-ed together, so
                // "left|bottom" gives LEFT | BOTTOM.
                int gravity = 0;

                if (pos[0].equalsIgnoreCase("center"))
                    gravity = gravity | Gravity.CENTER_HORIZONTAL;
                if (pos[0].equalsIgnoreCase("left"))
                    gravity = gravity | Gravity.LEFT;
                if (pos[0].equalsIgnoreCase("right"))
                    gravity = gravity | Gravity.RIGHT;
                if (pos[1].equalsIgnoreCase("center"))
                    gravity = gravity | Gravity.CENTER_VERTICAL;
                if (pos[1].equalsIgnoreCase("top"))
                    gravity = gravity | Gravity.TOP;
                if (pos[1].equalsIgnoreCase("bottom"))
                    gravity = gravity | Gravity.BOTTOM;

                int[] margins = new int[]{Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4])};

                game.requestHandler.showAdMob(Integer.parseInt(a[6]), adParams, gravity, margins);

                int scale = Integer.parseInt(a[5]);
                // The scale is only applied on API 11 and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    Gdx.app.log(ShapesGame.LOG, "CHANGE ADMOB SCALE: " + scale);
                    game.requestHandler.changeAdsScale(scale);
                }
            }

            game.requestHandler.showAds(state);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same cover scale as addBackground, for callers that size things to match the background.
     */
    public float getCurrentScale() {
        return (Gdx.graphics.getHeight() / STAGE_HEIGHT) > (Gdx.graphics.getWidth() / STAGE_WIDTH) ? (Gdx.graphics.getHeight() / STAGE_HEIGHT)
                : (Gdx.graphics.getWidth() / STAGE_WIDTH);
    }
}
