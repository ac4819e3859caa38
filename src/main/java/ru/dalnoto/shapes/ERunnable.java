/*
 * Carries either a scene actor or Android layout parameters into a Runnable, but its own run
 * method does nothing with either.
 */
package ru.dalnoto.shapes;

import android.view.ViewGroup;

import com.badlogic.gdx.scenes.scene2d.Actor;

public class ERunnable implements Runnable {
    Actor actor;
    ViewGroup.LayoutParams layoutParams;

    public ERunnable(Actor actor){
        this.actor = actor;
    }
    public ERunnable(ViewGroup.LayoutParams lp){
        this.layoutParams = lp;
    }

    public void run()
    {
    }
}
