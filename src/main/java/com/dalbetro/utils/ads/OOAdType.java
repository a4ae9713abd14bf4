/*
 * Ad network kinds with the integer codes they are stored as. fromCode maps codes 1 to 5 to their
 * constants and any other code, 0 included, to OOAdType_None.
 */
package com.dalbetro.utils.ads;

public enum OOAdType {
	OOAdType_None(0),
	OOAdType_DalbeTro(1),
	OOAdType_AdMob(2),
	OOAdType_AppleiAd(3),
	OOAdType_NeoMobile(4),
	OOAdType_Buongiorno(5);

	private int code;

	private OOAdType(int code) {
		this.code = code;
	}

	public static OOAdType fromCode(int code) {

		return (code == OOAdType_DalbeTro.code) ? OOAdType_DalbeTro : (code == OOAdType_AdMob.code) ? OOAdType_AdMob : (code == OOAdType_AppleiAd.code) ? OOAdType_AppleiAd
		: (code == OOAdType_NeoMobile.code) ? OOAdType_NeoMobile : (code == OOAdType_Buongiorno.code) ? OOAdType_Buongiorno : OOAdType_None;
	}
}
