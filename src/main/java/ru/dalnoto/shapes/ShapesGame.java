/*
 * Holds the services that screens share: the music manager, the urlfetch object and the language
 * code. create opens the menu screen. The lifecycle calls are logged, and the overrides pass
 * resize, render and dispose on to Game. dispose releases the music manager after Game's own
 * dispose.
 */
package ru.dalnoto.shapes;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;

public class ShapesGame extends Game {

	public static final String LOG = ShapesGame.class.getSimpleName();
	public CMusicManager mm;
	public URLfetch urlfetch;
	public IActivityRequestHandler requestHandler;
	public String lang;
	
	public ShapesGame(URLfetch urlfetch, String lang) {
		this.mm = new CMusicManager();
		this.lang = lang;
		this.urlfetch = urlfetch;
		// Throws ClassCastException if urlfetch does not implement IActivityRequestHandler.
		requestHandler = (IActivityRequestHandler)urlfetch;
	}
	
	@Override
	public void create() {
		Gdx.app.log(LOG, "Screen size: " + Gdx.graphics.getWidth() + "x" + Gdx.graphics.getHeight());
		MenuScreen menu = new MenuScreen(this);
		setScreen(menu);
	}

	@Override
	public void dispose() {
		super.dispose();
		mm.dispose();
	}
	
	@Override
	public void render() {
		super.render();
	}
	
	@Override
	public void resize (int width, int height) {
		Gdx.app.log(LOG, "Game resize");
		super.resize(width, height);
	}
	
	@Override
	public void pause () {
		Gdx.app.log(LOG, "Game pause");
	}
	
	@Override
	public void resume () {
		Gdx.app.log(LOG, "Game resume");
	}
}
