/*
 * Builds a PopupMenu and uses reflection to find its private mPopup field and call
 * setForceShowIcon(true) on that object. Any exception along the way is ignored, and the menu is
 * returned without that call.
 */
package de.symelio.txtcamdroid.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.PopupMenu;

import java.lang.reflect.Field;

public class IconPopupMenu {

	@SuppressLint("NewApi")
	public static PopupMenu create(Context context, View v) {
		PopupMenu menu = new PopupMenu(context, v);
		try {
			for (Field mFieldPopup : menu.getClass().getDeclaredFields()) {
				if ("mPopup".equals(mFieldPopup.getName())) {
					mFieldPopup.setAccessible(true);
					Object mPopup = mFieldPopup.get(menu);
					Class.forName(mPopup.getClass().getName())
							.getMethod("setForceShowIcon", boolean.class)
							.invoke(mPopup, true);
					return menu;
				}
			}
		} catch (Exception e) {
		}
		return menu;
	}

}
