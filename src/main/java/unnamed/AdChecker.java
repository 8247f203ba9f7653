/*
 * Reports whether an ad request class can be loaded and, if it can, hands out a random positive
 * index; otherwise it returns zero.
 */
package unnamed;

class AdChecker {
    AdChecker() {
        try {
            adAvailable = Class.forName("com.google.ads.AdRequest") != null;
        } catch (ClassNotFoundException e) {
            adAvailable = false;
        }
    }

    private boolean adAvailable;

    int getAdIndex() {
        if (!adAvailable) {
            return 0;
        }
        return RandomSource.getInstance().nextPositive();
    }
}
