/*
 * Nine constants: None, four Slide directions and four hide_Slide directions, with no behavior.
 */
package app.webview;

public enum SlideAnimation {
    None,
    Slide_Down,
    Slide_Up,
    Slide_Left,
    Slide_Right,
    hide_Slide_Down,
    hide_Slide_Up,
    hide_Slide_Left,
    hide_Slide_Right,
}
