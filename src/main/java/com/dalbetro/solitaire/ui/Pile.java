/*
 * Holds its owning GameMenuScreen, three int sizes that start at 2, and five DrawableView slots
 * that start null. Everything except the owner is package-visible, so other classes in the ui
 * package can set it.
 */
package com.dalbetro.solitaire.ui;

import com.dalbetro.utils.image.DrawableView;

final class Pile {

    private GameMenuScreen owner;
    int sizeA;
    int sizeB;
    int sizeC;
    DrawableView cardsD;
    DrawableView cardsE;
    DrawableView cardsF;
    DrawableView cardsG;
    DrawableView cardsH;

    Pile(GameMenuScreen screen) {
        this.owner = screen;
        this.sizeA = 2;
        this.sizeB = 2;
        this.sizeC = 2;
        this.cardsD = null;
        this.cardsE = null;
        this.cardsF = null;
        this.cardsG = null;
        this.cardsH = null;
    }
}
