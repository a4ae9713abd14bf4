/*
 * Wraps an EditText, created on the activity instance, as a widget that reads and writes its text
 * as TextBuilder values. The field registers itself as focus, editor-action and text-watcher
 * callback. It adds itself as text watcher only while it holds focus, so
 * TextChangeListener.onChanged fires for edits made during focus. setText pushes a value into the
 * widget, and getText reads the current contents back.
 */
package com.dalbetro.utils.image;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dalbetro.utils.OOActivity;
import com.dalbetro.utils.core.TextBuilder;

public final class EditTextField extends WidgetView implements
		TextWatcher, View.OnFocusChangeListener, TextView.OnEditorActionListener {
	
	private TextBuilder text = null;
	private TextChangeListener listener = null;
	
	public EditTextField() {
		EditText editText = new EditText( OOActivity.getInstance() );
		// setView must run first: it assigns the view field used by the lines below and gives the
		// widget its match-parent layout params.
		super.setView(editText);
		view.setFocusable(true);
		view.setOnFocusChangeListener( this );
		editText.setOnEditorActionListener(this);
		editText.setInputType( InputType.TYPE_CLASS_TEXT );
	}
	
	public EditTextField( int x, int y, int width, int height ) {
		this();
		// Bounds are applied after this() because the layout params they write exist only once
		// setView has run.
		this.setBounds(x, y, width, height);
	}
	
	public final void setListener( TextChangeListener listener ) {
		this.listener = listener;
	}
	
	public final void setText( final TextBuilder text ) {
		this.text = text;
		// A null value clears the field; either way the stored reference is overwritten by the
		// next getText.
		if (this.text != null) {
			( (EditText)view ).setText( text.toString(), TextView.BufferType.EDITABLE );
		} else {
			( (EditText)view ).setText( null, TextView.BufferType.EDITABLE );
		}
	}

	public final TextBuilder getText()
	{
		// Each call rebuilds the value from the widget's live contents, so user edits are included
		// and any value passed to setText is replaced.
		text = new TextBuilder( ( (EditText)view ).getText().toString() );
		return text;
	}
	
	public final void setDefaultStyle() {
		( (EditText) view ).setTextSize(  20 );
		( (EditText) view ).setTypeface( Fonts.getTypeface( 0 ) );
	}
	
	// TextWatcher callbacks
	
	@Override
	public final void afterTextChanged( Editable s )
	{
		if ( listener != null ) {
			listener.onChanged();
		}
	}

	@Override
	public final void beforeTextChanged( CharSequence s, int start, int count,	int after )
	{
	}
	
	@Override
	public final void onTextChanged( CharSequence s, int start, int before, int count )
	{
	}
	
	// OnFocusChangeListener callbacks 
	
	@Override
	public final void onFocusChange( View v, boolean hasFocus )
	{
		String log = "onFocusChange with value: " + hasFocus;
		// Attaching the watcher only while focused keeps setText calls made while unfocused from
		// reaching the listener.
		if ( v == view && hasFocus ) {
			( (EditText) view ).addTextChangedListener( this );
		} else {
			( (EditText) view ).removeTextChangedListener( this );
		}
	}
	
	@Override
	public final boolean onEditorAction( TextView v, int actionId, KeyEvent event )
	{
		if ( v == view && actionId != EditorInfo.IME_ACTION_DONE && event != null )
		{
			event.getKeyCode();
		}
		// Returning false leaves every editor action unconsumed, so the platform's default
		// handling still runs.
		return false;
	}
}
