package com.renvorio.engineeredcomputation.terminal;

/** The mouse verbs a terminal understands. */
public enum TerminalAction {
    /**
     * Sent in TerminalClickPayload, so client and server need the same constants.
     */
    TAKE_STACK,
    TAKE_HALF,
    QUICK_MOVE,
    INSERT_ALL,
    INSERT_ONE
}
