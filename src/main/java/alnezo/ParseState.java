package alnezo;

/**
 * States of the IniConfig parser.
 */
enum ParseState {
    NORMAL, COMMENT, ESCAPE, ESC_CRNL
}
