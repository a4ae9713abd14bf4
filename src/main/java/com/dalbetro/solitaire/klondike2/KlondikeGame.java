package com.dalbetro.solitaire.klondike2;

import com.dalbetro.solitaire.cards.ActionList;
import com.dalbetro.solitaire.cards.Card;
import com.dalbetro.solitaire.cards.PlayingCard;
import com.dalbetro.solitaire.cards.MoveAction;
import com.dalbetro.solitaire.cards.GameEngine;
import com.dalbetro.solitaire.cards.GameInfo;
import com.dalbetro.solitaire.cards.GameType;
import com.dalbetro.solitaire.cards.KlondikeInfo;
import com.dalbetro.solitaire.cards.MoveRequest;
import com.dalbetro.utils.core.Node;
import com.dalbetro.utils.core.NodeList;
import com.dalbetro.utils.core.TextBuilder;

/**
 * The core engine for Klondike solitaire games.
 *
 * This class implements all of the logic for the Klondike
 * solitaire card game. Included are card pile setups, deal
 * types, scoring types, and timing.
 */
public final class KlondikeGame extends GameEngine
{

    private static final GameInfo gameInfo = new KlondikeInfo();

    /** Key used to store/retrieve dealing type setting. */
    private static final TextBuilder dealTypeKey = new TextBuilder("deal_t");

    /** Key used to store/retrieve scoring type setting. */
    private static final TextBuilder scoringTypeKey = new TextBuilder("scoring_t");

    /** Key used to store/retrieve cumulative number of passes through the stock. */
    private static final TextBuilder passesKey = new TextBuilder("passes");

    /** The scoring type. */
    private ScoringType scoringType = ScoringType.TYPE_OF_SCORING_STANDARD;

    /** The dealing type. */
    private DealingType dealingType = DealingType.TYPE_OF_DEALING_ONE;

    /** The number of times that the stock has been passed through. */
    private int recycleCount = 0;

    // ----------------------------------------------------------------------
    // SUPPORT FUNCTIONS
    // ----------------------------------------------------------------------

    /**
     * Returns the amount to add to a score when a card is moved.
     * @return the bonus
     */
    private int getMoveBonus()
    {
        // Moving the waste top card onto a column earns 5 points in standard scoring and nothing
        // in Vegas.
        return (scoringType == ScoringType.TYPE_OF_SCORING_VEGAS)
               ? 0
               : 5;
    }

    /**
     * Returns the amount to add to a score when a foundation card is moved.
     */
    private int getPenalty()
    {
        // This is the delta for moving a foundation card back onto a column: -15 in standard
        // scoring, -10 in Vegas.
        return (scoringType == ScoringType.TYPE_OF_SCORING_VEGAS)
               ? -10
               : -15;
    }

    /**
     * Returns the maximum number of time the stock can be dealt from.
     * @return max number of times, or a negative value for no limit.
     */
    private int getMaxRecycles()
    {
        // A negative value means no limit. Standard scoring stays at -1 for both deal types.
        int maxRecycles = -1;

        // In Vegas, the stock can only be passed through 3 times
        // using three card deal or 1 times using one card deal.
        if( scoringType == ScoringType.TYPE_OF_SCORING_VEGAS )
        {
            // recycleCount starts at 1 for the first pass. So Vegas three-card allows two returns
            // of the waste (three passes), and Vegas one-card allows none, since 1 < 1 fails.
            maxRecycles = (dealingType == DealingType.TYPE_OF_DEALING_THREE)
                          ? 3
                          : 1;
        }

        // In standard scoring, there is no limit for either deal.
        else if( dealingType == DealingType.TYPE_OF_DEALING_THREE )
        {
        }

        return maxRecycles;
    }

    /**
     * Finds a move of the top card of a pile to a foundation and applies it.
     * @param cardSet a {@code Card} containing the card to put.
     * @return a {@code MoveAction} for moving the card, or {@code null}
     *   if there is no valid move.
     */
    private MoveAction findFoundationAction(final Card cardSet)
    {
        MoveAction ret = null;

        // Only the top card of the pile is tried. Piles 14 to 17 are the foundations.
        final PlayingCard card = cardSet.getTopCard();
        for (int i = 0; i < 4; i++)
        {
            // The first foundation that accepts the card is used, searching from 14 upward, so at
            // most one action is returned.
            if (canMoveToFoundation(card, getPile(i + 14)))
            {
                String message = "adding action from pos "
                      + cardSet.getPosition() + " to pos " + (i + 14) + " and cardIndex " + ( cardSet.getCount()-1 );

                MoveRequest moveData = new MoveRequest(cardSet.getPosition(), (i + 14), cardSet.getCount() - 1);

                // A foundation move scores +10. The card is flipped when it is still face
                // down.
                ret = new MoveAction(
                    4,                                                     // int type
                    moveData,                                              // MoveRequest data
                    1,                                                     // int cardCount
                    !card.isFaceUp(),                                      // boolean flipCard
                    10);                                                    // int delta
                applyMove(ret);
                break;
            }
        }
        return ret;
    }

    private static boolean canMoveToFoundation(final PlayingCard card, final Card foundation)
    {
        boolean canMove = false;

        // Can't add a null card...
        if ( card != null )
        {
            // Can only add if foundation is empty...
            if ( foundation.getCount() <= 0 )
            {
                // An empty foundation accepts only rank 1. The foundation must be non-null.
                canMove = (card.getRank() == 1);
            }

            // ... or next expected number.
            else if ( foundation.getTopCard().getSuit() == card.getSuit()
                && foundation.getTopCard().getRank() == (card.getRank() - 1))
            {
                // Otherwise the card must follow the top card in the same suit, e.g. a 5 onto the
                // 4 of its suit.
                canMove = true;
            }
        }

        return canMove;
    }

    /**
     * Adds the card moves for a pile to the action list.
     * @param cardSet a {@code Card} containing the set of cards.
     */
    private void addCardMoves(final Card cardSet)
    {
        // Used for foundation piles. Only their top card can leave.
        final NodeList actionList = new NodeList(10);

        // Can't do anything if there are no cards in the pile.
        if( cardSet.getCount() > 0 )
        {

            // Piles 0 to 6 are the visible tableau columns.
            for( int i = 0; i < 7; i++ )
            {
                Card column = getPile(i + 0);

                if( canStackOnColumn(cardSet.getTopCard(), column) )
                {
                    // An empty visible column is addressed through its hidden pile, at position +
                    // 7. adjustMove maps the target back to 0 to 6.
                    if( column.getCount() == 0 )
                    {
                        String message = "Adding action fromPos " +
                                    cardSet.getPosition() + " toPos " + (column.getPosition()+0+7) +
                                    " and order "       + (cardSet.getCount()-1);

                        int dest    = column.getPosition() + 0 + 7;
                        int srcPos  = cardSet.getPosition();
                        int srcCard = cardSet.getCount() - 1;
                        MoveRequest moveData = new MoveRequest(srcPos, dest, srcCard);

                        // Moving a card off a foundation costs getPenalty() points.
                        MoveAction action = new MoveAction(
                            1,                     // int type
                            moveData,              // MoveRequest data
                            1,                     // int cardCount,
                            false,                 // boolean flipCard
                            getPenalty());          // int delta
                        actionList.add(action);

                    }
                    else
                    {
                        String message = "Adding action fromPos " +
                                cardSet.getPosition() + " toPos " + column.getPosition() + " and order " + (cardSet.getCount()-1);

                        int dest    = column.getPosition();
                        int srcPos  = cardSet.getPosition();
                        int srcCard = cardSet.getCount() - 1;
                        MoveRequest moveData = new MoveRequest(srcPos, dest, srcCard);

                        MoveAction action = new MoveAction(
                            1,                     // int type
                            moveData,              // MoveRequest data
                            1,                     // int cardCount,
                            false,                 // boolean flipCard
                            getPenalty());          // int delta
                        actionList.add(action);
                    }

                }
            }

            // A lone card, which can only be rank 1, may also move to another empty foundation at
            // no score change. Its own pile is skipped.
            if( cardSet.getCount() == 1 )
            {
                for( int i = 14; i <= 17; i++ )
                {

                    if( cardSet.getPosition() != i )
                    {
                        Card foundation = getPile(i);
                        if( foundation.getCount() > 0 ) continue;

                        String message = "Adding action fromPos " +
                                    cardSet.getPosition() + " toPos " + i + " and order " + (cardSet.getCount()-1);

                        int dest    = i;
                        int srcPos  = cardSet.getPosition();
                        int srcCard = cardSet.getCount() - 1;
                        MoveRequest moveData = new MoveRequest(srcPos, dest, srcCard);

                        MoveAction action = new MoveAction(
                            1,                     // int type
                            moveData,              // MoveRequest data
                            1,                     // int cardCount,
                            false,                 // boolean flipCard
                            0);                     // int delta

                        actionList.add(action);
                    }
                }
            }

            // The sorted list is appended to the top card's own actions. The local list is
            // discarded afterwards.
            cardSet.getTopCard().getActions().addAll(sortActions(actionList));
        }
    }

    /**
     * Checks whether a card can be stacked onto a tableau column.
     * @param card the card to move
     * @param column the destination column
     * @return {@code true} if the card can be placed on the column.
     */
    private static boolean canStackOnColumn(final PlayingCard card, final Card column)
    {
        boolean canMove = false;

        // Can't add a null card...
        if ( card != null )
        {
            // Can only add if stack is empty...
            if ( column.getCount() == 0 )
            {
                // An empty column accepts only rank 13.
                canMove = (card.getRank() == 13);
            }

            // ... or face up card with opposite color.
            else if ( column.getTopCard().getColor() != card.getColor()
                && column.getTopCard().getRank() == card.getRank() + 1)
            {
                canMove = true;
            }
        }

        return canMove;
    }


    /**
     * For each card of the column, check to see if the card can be dragged to
     * any destination column, and whether the top card can go to a foundation.
     * @param fromCol the column to move from
     */
    private void addColumnMoves(final Card fromCol)
    {
        String header = "Computing actions for column " + fromCol.getPosition();

        // Every visible card is a possible drag start, taking itself and all cards above it.
        for( int i = 0; i < fromCol.getCount(); i++ )
        {
            final PlayingCard card = fromCol.getCard(i);
            for( int j = 0; j < 7; j++ )
            {
                final Card column = getPile(j + 0);

                // A column never targets itself.
                if( fromCol.getPosition() == column.getPosition() ) continue;
                if( canStackOnColumn(card, column) )
                {
                    if( column.getCount() == 0 )
                    {
                        // As in addCardMoves, an empty destination column is addressed by its
                        // hidden pile at position + 7.
                        MoveRequest mr = new MoveRequest(
                            fromCol.getPosition(),
                            (column.getPosition() + 0 + 7),
                            i);

                        String message = "DestCol NO cards; Adding action fromPos " + mr.getFromPos()
                              + " toPos " + mr.getToPos()
                              + " and from card index " + mr.getCardIndex();

                        // The run from index i to the top moves together. For example, with 4
                        // visible cards, i = 1 moves 3 cards. Column-to-column moves never change
                        // the score.
                        final MoveAction action = new MoveAction(
                            1,                       // int type
                            mr,                      // MoveRequest data
                            fromCol.getCount() - i,  // int cardCount,
                            false,                   // boolean flipCard
                            0);                       // int delta
                        String result = "Resulting game action has " + action.getCardCount() + " card num";
                        card.getActions().add(action);
                    }
                    else
                    {

                        MoveRequest mr = new MoveRequest(
                            fromCol.getPosition(),
                            (column.getPosition() + 0),
                            i);

                        String message = "DestCol HAS cards; Adding action fromPos " + mr.getFromPos()
                              + " toPos " + mr.getToPos()
                              + " and from card index " + mr.getCardIndex();


                        final MoveAction action = new MoveAction(
                            1,                       // int type
                            mr,                      // MoveRequest data
                            fromCol.getCount() - i,  // int cardCount,
                            false,                   // boolean flipCard
                            0);                       // int delta

                        String result = "Resulting game action has " + action.getCardCount() + " card num";
                        card.getActions().add(action);
                    }
                }
            }
        }

        // Only the column's top card may go to a foundation, scoring +10.
        for( int i = 0; i < 4; i++ )
        {
            Card foundation = getPile( i + 14 );
            if( canMoveToFoundation(fromCol.getTopCard(), foundation) )
            {
                String message = "Adding action fromPos " + fromCol.getPosition()
                      + " toPos " + foundation.getPosition() + " and order " + (fromCol.getCount()-1);

                MoveRequest mr = new MoveRequest(
                    fromCol.getPosition(),
                    foundation.getPosition(),
                    fromCol.getCount() - 1);
                final MoveAction action = new MoveAction(
                    1,                       // int type
                    mr,                      // MoveRequest data
                    1,                       // int cardCount,
                    false,                   // boolean flipCard
                    10);                      // int delta

                fromCol.getTopCard().getActions().add(action);
            }

        }


        // Sort the action list of each card in the column.
        for( int i = 0; i < fromCol.getCount(); i++ )
        {
            // Each card's action list is sorted in place, after all its actions are added.
            sortActions(fromCol.getCard(i).getActions());
        }
    }

    // ----------------------------------------------------------------------
    // GETTERS AND SETTERS
    // ----------------------------------------------------------------------

    /**
     * Returns the dealing type (one card or three card) of this game.
     * @return a {@code DealingType} value representing the dealing type.
     */
    public DealingType getDealingType()
    {
        return dealingType;
    }

    // ----------------------------------------------------------------------
    // GAME ENGINE IMPLEMENTATION
    // ----------------------------------------------------------------------

    /*
     * (non-Javadoc)
     * @see com.dalbetro.solitaire.cards.GameEngine#getGameInfo()
     */
    @Override
    public GameInfo getGameInfo()
    {
        return gameInfo;
    }

    /*
     * (non-Javadoc)
     * @see com.dalbetro.solitaire.cards.GameEngine#getGameType()
     */
    @Override
    public GameType getGameType()
    {
        return GameType.SPGAMETYPE_KLONDIKE;
    }

    /*
     * (non-Javadoc)
     * @see com.dalbetro.solitaire.cards.GameEngine#getGameTypeId()
     */
    @Override
    public int getGameTypeId()
    {
        return HighScoreType.fromSettings(dealingType,scoringType).getValue();
    }

    /**
     * Auto finishes the game.
     * @return Action list of moves to finish the game
     */
    public ActionList autoFinish()
    {
        // Relies on each findFoundationAction call changing the piles. The loop only ends when all
        // four foundations hold 13 cards, so this is meant only for positions where every
        // remaining card can reach a foundation.
        ActionList actions = new ActionList(5);

        boolean allFoundationsFull = false;

        while( !allFoundationsFull )
        {
            allFoundationsFull = true;

            for( int i = 0; i < 4; i++ )
            {
                Card foundation = getPile(i + 14);

                if( foundation.getCount() < 13 )
                {
                    allFoundationsFull = false;
                    break;
                }
            }

            // Every foundation is full, so the game is won...
            if( allFoundationsFull )
            {
                // won must be set before calculateScore, which doubles Vegas scores and adds
                // the time bonus only for a won game.
                won = true;
                finalScore = calculateScore();
                finalTime = timer.getElapsedSeconds();
                timer.stop();
                break;
            }

            // Piles 0 to 13 are tried, which are visible and hidden columns. Foundations 14 to 17
            // are skipped as sources.
            for( int i = 0; i < 14; i++ )
            {
                if (getPile(i).getCount() > 0)
                {
                    actions.add(findFoundationAction(getPile(i)));
                }
            }

            // Then the stock (18) and the waste (19).
            for( int i = 18; i < 20; i++ )
            {
                if (getPile(i).getCount() > 0)
                {
                    actions.add(findFoundationAction(getPile(i)));
                }
            }

        }

        return actions;
    }


    /*
     * (non-Javadoc)
     * @see com.dalbetro.solitaire.cards.GameEngine#restoreDeck()
     */
    @Override
    protected void restoreDeck()
    {
        // capture any cards that may have been dealt...
        for( int i = 0; i < 18; i++ )
        {
            // Gathers every column and foundation back into the stock. Pile 18 itself is excluded
            // because the loop stops at 17.
            getPile(18).moveCards(getPile(i), 0, getPile(i).getCount(), false);
        }

        // capture any cards that may have been dealt...
        for( int i = 19; i < 20; i++ )
        {
            getPile(18).moveCards(getPile(19), 0, getPile(19).getCount(), false);
        }

        getPile(18).reset();
    }


    /*
     * (non-Javadoc)
     * @see com.dalbetro.solitaire.cards.GameEngine#onStateChanged()
     */
    @Override
    protected void onStateChanged()
    {
        // Actions are rebuilt from scratch every time, so stale moves from a previous position
        // never survive.
        resetCardActions();

        final Card stock = getPile(18);
        final Card waste = getPile(19);

        if (stock.getCount() > 0)
        {
            String message = "Adding action fromPos 18 toPos 19 and order " + (stock.getCount() - 1) + " to _faceDownDeck";

            // The deal action is attached to the top stock card, at index count - 1, and moves it
            // onto the waste.
            MoveRequest moveData = new MoveRequest(18, 19, stock.getCount() - 1);

            MoveAction action = new MoveAction(
                1,                        // int type
                moveData,                 // MoveRequest data
                1,                        // int cardCount
                true,                     // boolean flipCard
                0);                        // int delta

            stock.getCard(moveData.getCardIndex()).getActions().add(action);
        }
        else if ((waste.getCount() > 0) && canRecycle())
        {
            // The recycle (type 6) covers the whole waste and hangs on its bottom card, index 0.
            // It is offered only when the stock is empty and canRecycle allows another pass.
            MoveRequest moveData = new MoveRequest(19, 18, 0);

            // Returning the waste costs 10 points in standard scoring and nothing in Vegas.
            int penalty = (scoringType == ScoringType.TYPE_OF_SCORING_VEGAS)
                          ? 0
                          : -10;

            MoveAction action = new MoveAction(
                6,                         // int type
                moveData,                  // MoveRequest data
                waste.getCount(),          // int cardCount
                true,                      // boolean flipCard
                penalty);                   // int delta

            waste.getCard(moveData.getCardIndex()).getActions().add(action);
        }

        // Only the waste top card is playable, to a foundation or to a column.
        if( waste.getCount() > 0 )
        {
            for( int i = 0; i < 4; i++ )
            {
                Card foundation = getPile(i + 14);
                // Is this an acceptable move from the 19 pile to the foundations?
                if( canMoveToFoundation(waste.getTopCard(), foundation) )
                {
                    String message = "Adding action fromPos " + 19 + " toPos " +
                          foundation.getPosition() + " and order " + (waste.getCount()-1) + " to _faceUpDeck";

                    MoveRequest moveData = new MoveRequest(19, foundation.getPosition(), waste.getCount() - 1);

                    int foundationChange = 10;
                    MoveAction action = new MoveAction(
                        1,                      // int type
                        moveData,               // MoveRequest data
                        1,                      // int cardCount
                        false,                  // boolean flipCard
                        foundationChange);      // int delta
                    waste.getTopCard().getActions().add(action);
                }
            }

            for( int i = 0; i < 7; i++ )
            {
                Card column = getPile(i + 0);

                if( canStackOnColumn(waste.getTopCard(), column) )
                {
                    if( column.getCount() == 0 )
                    {
                        String message = "Adding action fromPos " + 19
                              + " toPos " + (column.getPosition()+0+7) + " and order " + (waste.getCount()-1) + " to _faceUpDeck";

                        // An empty column is targeted through its hidden pile (position + 7), like
                        // the other column moves.
                        MoveRequest moveData = new MoveRequest(19, (column.getPosition() + 7 + 0), waste.getCount() - 1);

                        MoveAction action = new MoveAction(
                            1,                     // int type
                            moveData,              // MoveRequest data
                            1,                     // int cardCount
                            false,                 // boolean flipCard
                            getMoveBonus());        // int delta
                        waste.getTopCard().getActions().add(action);
                    }
                    else
                    {
                        String message = "Adding action fromPos " + 19 +
                              " toPos " + column.getPosition() + " and order " + (waste.getCount()-1) + " to _faceUpDeck";

                        MoveRequest moveData = new MoveRequest(19, column.getPosition(), waste.getCount() - 1);

                        MoveAction action = new MoveAction(
                            1,                     // int type
                            moveData,              // MoveRequest data
                            1,                     // int cardCount
                            false,                 // boolean flipCard
                            getMoveBonus());        // int delta
                        waste.getTopCard().getActions().add(action);
                    }
                }
            }

        }

        // Sort the action list of the top waste card.
        if( waste.getCount() > 0 )
        {
            // Sorted once, after both the foundation and the column actions have been added.
            sortActions(waste.getTopCard().getActions());
        }


        // Is this an acceptable move from the foundations to the columns?
        for ( int i = 0; i < 4; ++i)
        {
            // Foundations are handled before the columns. The actions they add sit on foundation
            // top cards.
            addCardMoves(getPile(i + 14));
        }

        for( int i = 0; i < 7; i++ )
        {
            addColumnMoves(getPile(i + 0));
        }
    }

    /**
     * Generate solitaire cards and stacks to prepare for a new game.
     * @return the actions that deal the new game
     */
    @Override
    public ActionList newGame()
    {
        ActionList actions = new ActionList(0);

        // Piles are cleared before settings are loaded, so no card from the previous game is left
        // in place.
        clearPiles();
        clearHistory();

        // Both types are read before the score and the pass count are reset. The starting score is
        // -52 for Vegas and 0 otherwise, and recycleCount starts at 1 to count the first pass.
        scoringType = GameSettings.getInstance().getScoringType();
        dealingType = GameSettings.getInstance().getDealingType();

        // Reset the initial score...
        score = (scoringType == ScoringType.TYPE_OF_SCORING_VEGAS)
               ? -52
               : 0;

        // Set up the recycle count...
        recycleCount = 1;

        // Start the game timer as soon as we get cards in the stacks...
        timer.reset();
        timer.start();

        // If we haven't yet initialized the source deck, do it now.
        if (sourceDeck == null)
        {
            // The 52-card source deck, 4 suits of ranks 1 to 13, is built once and reused. Each
            // game copies it into the stock and shuffles there.
            sourceDeck = new Card(gameInfo, 52, -1);

            for (int i = 0; i < 4; i++)
            {
                for (int j = 1; j <= 13; j++)
                {
                    PlayingCard card = new PlayingCard(gameInfo, j, i);
                    sourceDeck.addCard(card);
                }
            }
        }

        // Copy cards from the source deck to the stock...
        Card stock = getPile(18);

        // Copy, reset, then shuffle. The shuffle must come last, or the deal would follow the
        // source deck order.
        stock.addCards(sourceDeck, 0, 52, false);
        stock.reset();
        stock.shuffle();

        // Show the cards in the stock...
        actions.add(new GameCopy(new Card(stock)));

        for (int i = 0; i < 7; i++)
        {
            // Row i gives one card to visible column i.
            MoveRequest mr1 = new MoveRequest(18, (i + 0), (stock.getCount() - 1));

            actions.add(new MoveAction(3, mr1, 1, true, 0));

            Card col1 = getPile(i + 0);
            col1.moveCards(stock, stock.getCount() - 1, 1, true);

            // It then gives one card to the hidden pile of every column to its right. Hidden pile
            // j + 7 ends with j cards, which is 21 in all, plus the 7 visible cards, leaving 24 in
            // the stock.
            for (int j = i + 1; j < 7; j++)
            {
                MoveRequest mr2 = new MoveRequest(18, (j + 7), (stock.getCount() - 1));

                actions.add(new MoveAction(3, mr2, 1, false, 0));

                Card col2 = getPile(j + 7);
                col2.moveCards(stock, stock.getCount() - 1, 1, false);
            }
        }

        // Moves are computed while won still holds its old value. The end-of-game fields are
        // reset afterwards.
        onStateChanged();
        stopped = false;
        won = false;
        finalScore = 0;
        finalTime = 0.0;

        return actions;
    }

    /**
     * Calculates the score of the game.  For Vegas scoring, the score is
     * doubled once the game is won.  For standard scoring, a time penalty is
     * subtracted and a time bonus is added once the game is won.
     * @return score for game
     */
    @Override
    public int calculateScore()
    {
        int newScore = 0;

        if (scoringType == ScoringType.TYPE_OF_SCORING_VEGAS)
        {
            // Vegas doubles whatever the score is once the game is won.
            newScore = (!won)
                       ? score
                       : score * 2;
        }
        else
        {
            double elapsedSeconds = timer.getElapsedSeconds();

            // Two points are lost per 10 seconds, truncated. For example, a score of 100 at 120 s
            // gives 100 - 24 = 76.
            int elapsedPenalty = score - (int) (2.0 * elapsedSeconds / 10.0);

            // A win after more than 30 s adds 700000 / seconds, truncated. At 120 s that is 5833,
            // for 5909 in total.
            int timeBonus =
                (won && elapsedSeconds > 30.0)
                  ? (int) (700000.0 / elapsedSeconds)
                  : 0;

            newScore = timeBonus + elapsedPenalty;
        }

        return newScore;
    }

    // ----------------------------------------------------------------------
    // Recycling the stock...

    /**
     * Returns flag indicating if deck recycle is allowed.  With standard
     * scoring, the deck can be recycled an unlimited number of times.  With
     * Vegas scoring, the number of passes is limited by the dealing type.
     * @return {boolean} Flag to indicate if can recycle
     */
    public boolean canRecycle()
    {
        // A negative limit means unlimited, so standard scoring can always recycle.
        return (recycleCount < getMaxRecycles())
               || (getMaxRecycles() < 0);
    }


    /**
     * Returns the action list of the nearest card within the same column
     * that has actions, or null if nothing could be found.
     * @param fromPos the column
     * @param index the card index within the column
     * @return NodeList
     */
    @Override
    public NodeList getAllowedActions(final int fromPos, final int index)
    {
        NodeList ret = null;

        if (fromPos >= 0 && fromPos <= 6)
        {
            boolean cardFound = false;

            int offset = 0;

            while (!cardFound)
            {
                // Searches outward from index, checking it first, then index - 1 before index + 1,
                // and so on. Indices outside the column give null.
                PlayingCard below = getPile(fromPos).getCard(index - offset);
                PlayingCard above = getPile(fromPos).getCard(index + offset);

                // The lower card wins when both are at the same distance.
                if( below != null && below.getActions().size() > 0 )
                {
                    ret = below.getActions();
                    cardFound = true;
                }

                if( above != null && !cardFound && above.getActions().size() > 0 )
                {
                    ret = above.getActions();
                    cardFound = true;
                }

                // The search stops once both directions have run off the column, leaving ret null.
                if( below == null && above == null )
                {
                    cardFound = true;
                }

                ++offset;
            }
        }
        else
        {
            ret = super.getAllowedActions(fromPos, index);
        }
        return ret;
    }




    // Utility to check for end state of game
    @Override
    protected void applyBatch(final ActionList actions)
    {
        // Look for cards in all hidden columns (7->13)
        boolean end = true;

        // The game is marked ended when no hidden cards remain and both the stock and the waste
        // are empty. Every remaining card is then face up in a visible column or on a foundation.
        int i = 7;
        for ( ; i <= 13; ++i )
        {
            int col = getPile(i).getCount();

            if (col != 0)
            {
                end = false;
                break;
            }
        }

        // Need to look into the stock and empty slots...
        int stockCount = getPile(18).getCount();
        int wasteCount = getPile(19).getCount();

        if (stockCount > 0 || wasteCount > 0)
        {
            end = false;
        }

        if (end)
        {
            actions.markGameEnded();
        }

    }


    /*
     * Applies the action and keeps track of the passes through the stock.
     */
    @Override
    protected void applyMove(final MoveAction action)
    {
        super.applyMove(action);

        // Type 6 is the waste/stock transfer. Returning the waste to the stock adds a pass, and a
        // type 6 in the other direction takes one back.
        if (action.getType() == 6)
        {
            if (action.getFromPos() == 19 && action.getToPos() == 18)
            {
                recycleCount++;
            }
            else
            {
                recycleCount--;
            }
        }
    }

    /**
     * Logic for processing a move request.
     * @param moveInfo a {@code MoveRequest} representing the request.
     * @return an {@code ActionList} containing resulting actions.
     */
    @Override
    protected ActionList buildAction(final MoveRequest moveInfo)
    {
        ActionList actions = null;

        Card cardSet = getPile(moveInfo.getFromPos());

        // Allow non-null card sets...
        if (cardSet != null)
        {

            // Only process cards for valid locations...
            if (cardSet.getCount() > 0)
            {
                // Zoom any waste card to available foundation...
                MoveAction chosen = null;

                // Foundation moves take only one card at a time, so just verify top one...
                if (moveInfo.getToPos() >= 14 && moveInfo.getToPos() <= 17)
                {

                    // Actions are looked up by the request itself. If the requested foundation has
                    // no matching action, the other foundations are tried.
                    if( !(cardSet.getCard(moveInfo.getCardIndex()).getActions().contains(moveInfo)) )
                    {
    
                        // The requested one doesn't work, but any open one will...
                        int avoid = moveInfo.getToPos();
    
                        // The loop variable is kept outside the loop so its final value shows
                        // whether a match was found.
                        int i = 14;
                        for ( ; i <= 17; ++i )
                        {
    
                            if (i == avoid)
                            {
                                continue;
                            }
    
                            // moveInfo is changed in place. The caller's request ends up naming
                            // the foundation that was tried last.
                            moveInfo.setToPos(i);
    
                            if (cardSet.getCard(moveInfo.getCardIndex()).getActions().contains(moveInfo))
                            {
                                actions = new ActionList(3);
                                chosen = (MoveAction)cardSet.getCard(moveInfo.getCardIndex()).getActions().get(cardSet.getCard(moveInfo.getCardIndex()).getActions().indexOf(moveInfo));
                                actions.add(chosen);
                                break;
                            }
                        }
    
                        // If we didn't find any room, this ain't good...
                        if (i > 17)
                        {
                            // No foundation matched, so the fallback list is used.
                            actions = null;
                        }
                    }
                    else
                    {
                            actions = new ActionList(3);
                            chosen = (MoveAction)cardSet.getCard(moveInfo.getCardIndex()).getActions().get(cardSet.getCard(moveInfo.getCardIndex()).getActions().indexOf(moveInfo));
                            actions.add(chosen);
                    }
                }

                // Do other moves...
                else if (cardSet.getCard(moveInfo.getCardIndex()) != null && cardSet.getCard(moveInfo.getCardIndex()).getActions().contains(moveInfo))
                {
                    // Any other destination must match an action already computed for the card at
                    // the requested index.
                    actions = new ActionList(3);

                    chosen = (MoveAction)
                        cardSet.getCard(moveInfo.getCardIndex())
                               .getActions()
                               .get(cardSet.getCard(moveInfo.getCardIndex())
                                      .getActions()
                                      .indexOf(moveInfo));

                    actions.add(chosen);
                }
                else
                {
                    if (cardSet.getCard(moveInfo.getCardIndex()) == null)
                    {
                        String message = "Error!!! Null card got! From Cardset = " +
                              cardSet.getPosition() + " with " + cardSet.getCount() +
                              " cards. Attempting to access card at index " + moveInfo.getCardIndex() + " to move it to pos " + moveInfo.getToPos();

                    }
                }

                // Turn over the hidden card left under the moved cards...
                if (chosen != null && chosen.getFromPos() > 0 && chosen.getFromPos() <= 6 && chosen.getCardIndex() == 0)
                {
                    // Once the chosen move starts at card index 0, the visible column is emptied.
                    // The top card of its hidden pile (column + 7) is then turned face up back
                    // into the column.
                    int start = (chosen.getFromPos() + 0);

                    Card pile = getPile(start + 7);

                    if (pile.getCount() > 0)
                    {
                        int end = pile.getCount() - 1;

                        MoveRequest mr = new MoveRequest((start + 7), (start + 0), end);

                        // Turning up a card earns 5 points in standard scoring and nothing in
                        // Vegas.
                        int topScore = (scoringType == ScoringType.TYPE_OF_SCORING_VEGAS)
                                        ? 0
                                        : 5;

                        MoveAction action = new MoveAction(
                            1,                     // int type
                            mr,                 // MoveRequest data
                            1,                     // int cardCount
                            true,                 // boolean flipCard
                            topScore);             // int delta
                        actions.add(action);
                    }
                }
                
                // Process stock pile differently...
                if (chosen != null && chosen.getFromPos() == 18 && dealingType == DealingType.TYPE_OF_DEALING_THREE)
                {
                    // A three-card deal adds two more cards, at count - 2 and count - 3. The stock
                    // has not changed yet, so these indices sit under the first dealt card. With 2
                    // cards left, only one extra card is added.
                    for (int i = 2; i <= 3; i++)
                    {
                        if( getPile(18).getCount() - i < 0 )
                        {
                            break;
                        }

                        MoveRequest mr = new MoveRequest(18, 19, getPile(18).getCount() - i);

                        MoveAction dealt = new MoveAction(
                            1,                     // int type
                            mr,                    // MoveRequest data
                            1,                     // int cardCount
                            true,                     // boolean flipCard
                            0);                    // int delta

                        actions.add(dealt);
                    }

                }
            }

            // Clicking the empty stock returns the waste cards to the stock.
            else if (moveInfo.getFromPos() == 18)
            {
                // With an empty stock, the request is rewritten into the recycle 19 → 18 from
                // index 0. It matches only if onStateChanged offered a recycle.
                cardSet = getPile(19);
                
                if (cardSet.getCount() > 0)
                {
                    moveInfo.setFromPos(19);
                    moveInfo.setCardIndex(0);
                    moveInfo.setToPos(18);
                    
                    if (cardSet.getCard(moveInfo.getCardIndex()).getActions().contains(moveInfo))
                    {
                        actions = new ActionList(3);
                        MoveAction recycle = (MoveAction)cardSet.getCard(moveInfo.getCardIndex()).getActions().get(cardSet.getCard(moveInfo.getCardIndex()).getActions().indexOf(moveInfo));
                        actions.add(recycle);
                    }
                }
    
            }
        }

        // Never returns null. An unmatched request yields an empty list.
        if (actions == null)
        {
            // Fall back to an empty action list...
            actions = new ActionList(-1);
        }

        return actions;

    }
    
    // Maps a move onto a hidden column (7->13) back to its visible column.
    @Override
    protected MoveAction adjustMove(final MoveAction action)
    {
        MoveAction newAction = action;
        
        // Moves aimed at a hidden pile, 7 to 13, are redirected to its visible column, 0 to 6. For
        // example, 10 becomes 3. The same action object is changed and returned.
        if( action.getToPos() >= 7 && action.getToPos() <= 13 && !action.isFlipped() )
        {
            int orig = 0;
            int reCol = action.getToPos() - 7;
            newAction.setToPos(orig + reCol);
        }

        return newAction;
    }

    /**
     * Sets the scoring type for this game and recalculates the score.
     * @param type an int representing the scoring type.
     */
    public void setScoringType(final int type)
    {
        scoringType = ScoringType.fromValue(type);
        // Changing the scoring type restarts the score at its initial value. It also recomputes
        // moves, because action deltas depend on the scoring type.
        score = (scoringType == ScoringType.TYPE_OF_SCORING_VEGAS)
               ? -52
               : 0;
        onStateChanged();
    }

    /**
     * Sets the dealing type for this game.
     * @param type an int representing the deal type.
     */
    public void setDealingType(final int type)
    {
        dealingType = DealingType.fromValue(type);
    }

    /**
     * @see GameEngine#readState(Node)
     */
    @Override
    protected void readState(final Node srcNode)
    {
        // A null node leaves the current state untouched.
        if (srcNode != null)
        {
            super.readState(srcNode);

            // Keys and value encodings must match writeState.
            dealingType = DealingType.fromValue(srcNode.getChildInt(dealTypeKey));
            scoringType = ScoringType.fromValue(srcNode.getChildInt(scoringTypeKey));
            recycleCount = srcNode.getChildInt(passesKey);
        }
    }

    /**
     * @see GameEngine#writeState(Node)
     */
    @Override
    protected void writeState(final Node destNode)
    {
        super.writeState(destNode);

        // The stock pass count is saved too, so canRecycle limits still hold after a restore.
        destNode.setInt(dealTypeKey, dealingType.getValue());
        destNode.setInt(scoringTypeKey, scoringType.getValue());
        destNode.setInt(passesKey, recycleCount);
    }

    /**
     * Gets the scoring type for this game.
     * @return a {@code ScoringType} value
     *   representing the scoring type.
     */
    public ScoringType getScoringType()
    {
        return scoringType;
    }


    public int getDealingTypeIndex()
    {
        return dealingType.getValue();
    }


    // End KlondikeGame class
}
