// Stand-in for BlurView's blur controller (see BlurView): the backend that a BlurView draws with.
// The names are the ones its callers use: b() releases it, g() starts it, h(color) sets the tint.
package eightbitlab.com.blurviewlib;

public interface BlurController {
    BlurController NONE = new BlurController() {
        @Override
        public void b() {
        }

        @Override
        public void g() {
        }

        @Override
        public void h(int overlayColor) {
        }
    };

    void b();

    void g();

    void h(int overlayColor);
}
