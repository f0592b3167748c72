/*
 * Holds a text string together with its measured width and height as final float values.
 */
package app.notch;

public final class TextMetrics {

  public final String text;

  /**
   * 文本长度
   */
  public final float width;

  /**
   * 文本高度
   */
  public final float height;

  public TextMetrics(String text, float width, float height) {
    this.text = text;
    this.height = height;
    this.width = width;
  }
}
