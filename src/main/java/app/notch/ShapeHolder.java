/*
 * ItemData subclass that carries one MenuPresenter, fixed at construction.
 */
package app.notch;

public final class ShapeHolder extends ItemData
  {

      public final MenuPresenter treatment;

      public ShapeHolder(MenuPresenter treatment) {
          this.treatment = treatment;
      }
  }
