package eu.galnetra.crosspromo;

/**
 * Interface that needs to be implemented if someone wants to use callbacks.
 */
public interface CrossPromotionCallbacks {

    /**
     * onInitialize is called when CrossPromotion is initialized. This means parameters are proper.
     */
    void onInitialize();

    /**
     * onReady is called when CrossPromotion is ready to be displayed.
     */
    void onReady();


    /**
     * onShow is called when CrossPromotion is displayed.
     */
    void onShow();


    /**
     * onClose is called when CrossPromotion is closed.
     */
    void onClose();


    /**
     * onError is called when any error occurred during ads processing. After this event, CrossPromotion needs to be
     * initialized again.
     *
     * @param error msg that indicates cause for the error
     */
    void onError(String error);
}
