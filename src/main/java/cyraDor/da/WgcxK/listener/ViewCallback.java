/*
 * Extends OpenListener with confirm and cancel callbacks for a view.
 */
package cyraDor.da.WgcxK.listener;

public interface ViewCallback extends OpenListener {

    void onConfirm();

    void onCancel();
}
