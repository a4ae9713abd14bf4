package com.dalbetro.solitaire.klondike;

import com.dalbetro.solitaire.table.AnimationConfig;
import com.dalbetro.utils.core.DeviceInfo;
import com.dalbetro.utils.image.Alignment;
import com.dalbetro.utils.image.TextStyle;
import com.dalbetro.utils.image.WidgetView;

/**
 * Settings and label styles of the Klondike table.
 */
public final class KlondikeHud extends AnimationConfig {
  /** Reference to parent board object. */
  private KlondikeTable table;

  /**
   * Constructor.
   * @param cardTable active instance of the board.
   */
  public KlondikeHud(KlondikeTable cardTable) {
    super(cardTable);

    table = cardTable;

    setMaxColumnGap();
    setMinColumnGap();
    setMaxRowGap();
    setMinRowGap();
    setBottomOffset();
    setFaceDownStep();

    setMinFaceDownStep();
    setFaceUpStep();
    setMinFaceUpStep();

    setMinPileGap();

    // Set labels.
    TextStyle style = new TextStyle();
    style.setTextColor(WidgetView.argb(255, 255, 64, 255));
    style.setShadowColor(WidgetView.argb(45, 45, 45, 255));
    // We must not forget about the alignment settings.
    style.setAlignment(Alignment.ALIGN_CENTER);
    // Larger label text only at density 1.0 with a screen width of 600 or more. layoutLabels may
    // shrink the size further to fit the rows.
    if (DeviceInfo.getInstance().getDensity() == 1.0 &&
        DeviceInfo.getInstance().getScreenWidth() >= 600) {
      style.setTextSize(16);
    } else {
      style.setTextSize(11);
    }
    setLabelStyle(style);

    style = new TextStyle();
    style.setTextColor(WidgetView.argb(255, 255, 64, 255));
    style.setShadowColor(WidgetView.argb(0, 0, 0, 255));
    style.setAlignment(Alignment.ALIGN_CENTER);
    // Value style: large text in font style 2 with doubled shadow offsets.
    style.setTextSize(80);
    style.setFontStyle(2);
    style.doubleShadowDx();
    style.doubleShadowDy();
    setBannerStyle(style);
  }
}
