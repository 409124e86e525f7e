/*
 * Empty class with no fields or methods.
 */
package lorridor.dancing.hzshupin.view.dialog;

public class PicSelectDialog {

}
