/*
 * Maps an integer style code to an Android Typeface by pairing a family with bold and italic
 * flags. TextLabel.setFont and EditTextField.setDefaultStyle pass their codes here.
 */
package com.dalbetro.utils.image;

import android.graphics.Typeface;

public final class Fonts {

	// 1-3: default family, 4-7: monospace, 8-11: sans serif, 12-15: serif, anything else: default
	protected static Typeface getTypeface( int style ) {
		Typeface type;
		switch ( style )
		{
		case 1:
			// For codes 1 to 3 the base is the default typeface already in that style, and create
			// applies the same style again.
			type = Typeface.create( Typeface.defaultFromStyle( Typeface.BOLD ), Typeface.BOLD );
			break;			
		case 2:
			type = Typeface.create( Typeface.defaultFromStyle( Typeface.ITALIC ), Typeface.ITALIC );
			break;			
		case 3:
			type = Typeface.create( Typeface.defaultFromStyle( Typeface.BOLD_ITALIC ), Typeface.BOLD_ITALIC );
			break;			
		case 4:
			type = Typeface.create( Typeface.MONOSPACE, Typeface.NORMAL );
			break;
		case 5:
			type = Typeface.create( Typeface.MONOSPACE, Typeface.BOLD );
			break;
		case 6:
			type = Typeface.create( Typeface.MONOSPACE, Typeface.ITALIC );
			break;
		case 7:
			type = Typeface.create( Typeface.MONOSPACE, Typeface.BOLD_ITALIC );
			break;
		case 8:
			type = Typeface.create( Typeface.SANS_SERIF, Typeface.NORMAL );
			break;
		case 9:
			type = Typeface.create( Typeface.SANS_SERIF, Typeface.BOLD );
			break;
		case 10:
			type = Typeface.create( Typeface.SANS_SERIF, Typeface.ITALIC );
			break;
		case 11:
			type = Typeface.create( Typeface.SANS_SERIF, Typeface.BOLD_ITALIC );
			break;
		case 12:
			type = Typeface.create( Typeface.SERIF, Typeface.NORMAL );
			break;
		case 13:
			type = Typeface.create( Typeface.SERIF, Typeface.BOLD );
			break;
		case 14:
			type = Typeface.create( Typeface.SERIF, Typeface.ITALIC );
			break;
		case 15:
			type = Typeface.create( Typeface.SERIF, Typeface.BOLD_ITALIC );
			break;
		default:
			// Code 0, used by the TextStyle default and by EditTextField, lands here, as do
			// negative codes and codes above 15. Nothing is stored between calls.
			type = Typeface.create( Typeface.DEFAULT, Typeface.NORMAL );
			break;
		}
		return type;
	}
}
