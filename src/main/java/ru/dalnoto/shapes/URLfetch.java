/*
 * Lists what the game asks of its host platform: links, parameters, sound length, ads, purchases
 * and screen size.
 */
package ru.dalnoto.shapes;

public interface URLfetch {
	public void openURL(String url);	
	public String getParameter(String key);	
	public int getMp3Duration(String filename); 
	public boolean getAdmobState(); 
	public boolean isPremium();
	public CPoint getScreenSize(); 
	public void onBuyButtonClicked();

	public CPoint advSize();
}
