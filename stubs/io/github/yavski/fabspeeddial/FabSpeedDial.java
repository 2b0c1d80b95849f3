/*
 * Replacement in stubs/ for the FabSpeedDial library, which is not served: a floating action
 * button that, on a tap, offers the items of the menu given by app:fabMenu and hands the chosen
 * one to the listener. Only the members that the app calls.
 */
package io.github.yavski.fabspeeddial;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

import com.galrevo.app.juegos.R;

public class FabSpeedDial extends FrameLayout {
    private SimpleMenuListenerAdapter listener;

    public FabSpeedDial(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FabSpeedDial);
        final int menu = a.getResourceId(R.styleable.FabSpeedDial_fabMenu, 0);
        a.recycle();
        final FloatingActionButton fab = new FloatingActionButton(context);
        fab.setImageResource(android.R.drawable.ic_input_add);
        addView(fab);
        fab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(getContext(), fab);
                popup.inflate(menu);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        return listener != null && listener.onMenuItemSelected(item);
                    }
                });
                popup.show();
            }
        });
    }

    public void setMenuListener(SimpleMenuListenerAdapter listener) {
        this.listener = listener;
    }
}
