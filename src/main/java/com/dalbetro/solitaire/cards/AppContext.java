/*
 * Persists the game model, the settings and the high scores in three separate files, keyed by the
 * names below. initialize reads them in that order: the game loads itself from its node, the
 * settings go through readSettings and the scores through the scores field. save writes the same
 * three files in the same order, ending with saveScores. Subclasses supply the game engine through
 * getGame and may extend the settings through the two protected settings methods.
 */
package com.dalbetro.solitaire.cards;

import com.dalbetro.solitaire.klondike2.HighScoreType;
import com.dalbetro.utils.StringCatalog;
import com.dalbetro.utils.core.Node;
import com.dalbetro.utils.core.NodeList;
import com.dalbetro.utils.core.TextBuilder;

import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class AppContext extends StringCatalog {

	/**
	 * Casts the instance held by the parent catalog, so a ClassCastException is thrown if that
	 * instance is not an AppContext.
	 */
	public static AppContext getInstance() {
		return (AppContext) instance;
	}

	/**
	 * initialize and save look files up by these same keys, so a key changed here changes which
	 * file both of them use.
	 */
	private static final TextBuilder settingsFileKey = new TextBuilder("spsettings_v1.01_b5.txt");
	private static final TextBuilder scoreFileKey = new TextBuilder("spscore_v1.1_b5.txt");
	private static final TextBuilder modelFileKey = new TextBuilder("spmodel_v1.01_b5.txt");
	private static final TextBuilder soundsKey = new TextBuilder("sounds");
	private static final TextBuilder musicKey = new TextBuilder("music");
	private static final TextBuilder hintsKey = new TextBuilder("hints");
	private static final TextBuilder timeKey = new TextBuilder("time");
	private static final TextBuilder scoreKey = new TextBuilder("score");
	private static final TextBuilder showAdsKey = new TextBuilder("showAds");
	private static final TextBuilder userNameKey = new TextBuilder("userName");
	private static final TextBuilder rightHandKey = new TextBuilder("rightHand");
	private static final TextBuilder clientIdKey = new TextBuilder("cid");
	/**
	 * Filled from the score file in initialize and written out by saveScores.
	 */
	protected ColumnScores scores = new ColumnScores();
	
	/**
	 * Every setting starts as true, and userName and clientId as null, until readSettings
	 * overwrites them.
	 */
	private boolean sounds = true;
	private boolean music = true;
	private boolean hints = true;
	private boolean time = true;
	private boolean score = true;
	private boolean showAds = true;
	private TextBuilder userName = null;
	private boolean rightHand = true;
	private TextBuilder clientId = null;

	public final boolean isMusic() {
		return music;
	}

	public final boolean isHints() {
		return hints;
	}

	public final boolean isTime() {
		return time;
	}

	public final boolean isScore() {
		return score;
	}

	public final boolean isShowAds() {
		return showAds;
	}

	public final boolean isRightHand() {
		return rightHand;
	}

	public final void setSounds(boolean sounds) {
		this.sounds = sounds;
	}

	public final void setMusic(boolean music) {
		this.music = music;
	}

	public final void setHints(boolean hints) {
		this.hints = hints;
	}

	public final void setTime(boolean time) {
		this.time = time;
	}

	public final void setScore(boolean score) {
		this.score = score;
	}

	public final void setRightHand(boolean rightHand) {
		this.rightHand = rightHand;
	}

	@Override
	/**
	 *  Loads any game data saved between application's execution, then loads the high scores.
	 */
	public final void initialize() {
        // FileNotFoundException must be caught before IOException, its parent; a missing model
        // file leaves the game as it is, while any other read error calls finishGame, which stops
        // the timer and marks the game stopped.
        Node node = new Node();
        try {
            node.parse(readFile(modelFileKey));
            getGame().loadFrom(node);

        } catch (FileNotFoundException e) {

        } catch (IOException e) {
            getGame().finishGame();
        }
        // Loads settings.
        node = new Node();
        // Unlike the other two blocks, every exception while reading settings is swallowed,
        // keeping the defaults or whatever readSettings had set before the failure.
        try {
        	node.parse(readFile(settingsFileKey));
            readSettings(node);

        } catch (FileNotFoundException e) {

        } catch (Exception e) {

        }
        // Loads highest scores.
        node = new Node();
        try {
            node.parse(readFile(scoreFileKey));
            scores.loadFrom(node);

        } catch (FileNotFoundException e) {

        } catch (IOException e) {
            // A failure reading the score file also calls finishGame on the current game, not only
            // on the scores.
            getGame().finishGame();
		}
	}

	@Override
	/**
	 * Saves any game data in memory between application's execution.
	 */
	public final void save() {
		// Saves the game, then settings; saveScores writes the score file last.
		Node node = new Node();
		getGame().saveTo(node);
		String message = "Game added:\n" + node.toBuffer();

        writeFile(node, modelFileKey);

        // Saves settings.
        node = new Node();
        // writeSettings and readSettings are paired by key, so a subclass that overrides one
        // should override the other.
        writeSettings(node);

        writeFile(node, settingsFileKey);

        // Saves the high scores.
		saveScores();
	}

	
	/**
	 * Writes settings to memory.
	 * 
	 * @param           node        	Represents the elements of a tree.
	 */
	protected void writeSettings(Node node) {
		node.setBoolean(soundsKey, sounds);
		node.setBoolean(musicKey, music);
		node.setBoolean(hintsKey, hints);
		node.setBoolean(timeKey, time);
		node.setBoolean(scoreKey, score);
		node.setBoolean(showAdsKey, showAds);
		node.setText(userNameKey, userName);
		node.setBoolean(rightHandKey, rightHand);
		// clientId is written only once it has been set, while userName is written even while it
		// is still null.
		if (clientId != null) {
			node.setText(clientIdKey, clientId);
		}
        String message = "Settings added:\n" + node.toBuffer().toString();
	}
	
	protected void readSettings(Node node) {
		// A null or empty node leaves every setting unchanged; otherwise each value is read back
		// under the key that writeSettings used for it.
		if(node != null && !node.isEmpty()) {
			sounds = node.isChildTrue(soundsKey);
			music = node.isChildTrue(musicKey);
			hints = node.isChildTrue(hintsKey);
			time = node.isChildTrue(timeKey);
			score = node.isChildTrue(scoreKey);
			showAds = node.isChildTrue(showAdsKey);
			userName = node.getChildValueOf(userNameKey);
			rightHand = node.isChildTrue(rightHandKey);
			clientId = node.getChildValueOf(clientIdKey);
		}
	}
	public final ColumnScores getScores() {
		return scores;
	}

	/**
	 * Returns the server keys of all the high score tables.
	 */
	public final NodeList getScoreTableId() {
		// One key is added per HighScoreType, in declaration order, so the list size always equals
		// the number of types.
		NodeList keys = new NodeList(HighScoreType.values().length);
		for (HighScoreType type : HighScoreType.values()) {
			keys.add(type.getServerKey());
		}
		return keys;
	}

	@Override
	/**
	 * Saves the high scores to persisted formats.
	 */
	public final void saveScores() {
		// Can be called on its own; it writes only the score file, from a fresh node.
		Node node = new Node();
		scores.saveTo(node);
		String message = "Score added:\n" + node.toBuffer();

        writeFile(node, scoreFileKey);
	}

	/**
	 * initialize and save both call this repeatedly, so it must return the engine before either of
	 * them runs.
	 */
	public abstract GameEngine getGame();

	public final boolean isSounds() {
		return sounds;
	}

	@Override
	public final void setClientId(TextBuilder id) {
		// The client id is shared with the settings file under "cid", so it is persisted on the
		// next save.
		clientId = id;
	}

	@Override
	public final TextBuilder getClientId() {
		return clientId;
	}
}
