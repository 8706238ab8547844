package com.android.hideapi;

import android.view.SurfaceControl;

/**
 * Access to SurfaceControl builder and transaction calls.
 */
public class SurfaceControlExpose {

    public static class BuilderExpose {
        private final SurfaceControl.Builder mBuilder;

        private BuilderExpose(SurfaceControl.Builder builder) {
            mBuilder = builder;
        }

        public static BuilderExpose box(SurfaceControl.Builder builder) {
            return new BuilderExpose(builder);
        }

        /** The surface will only hold children, with no buffer or colour of its own. */
        public BuilderExpose setContainerLayer() {
            mBuilder.setContainerLayer();
            return this;
        }

        public SurfaceControl.Builder unbox() {
            return mBuilder;
        }
    }

    public static class TransactionExpose {
        private final SurfaceControl.Transaction mTransaction;

        private TransactionExpose(SurfaceControl.Transaction transaction) {
            mTransaction = transaction;
        }

        public static TransactionExpose box(SurfaceControl.Transaction transaction) {
            return new TransactionExpose(transaction);
        }

        /** Removes the surface from its parent and releases it when the transaction applies. */
        public TransactionExpose remove(SurfaceControl surface) {
            mTransaction.remove(surface);
            return this;
        }

        public SurfaceControl.Transaction unbox() {
            return mTransaction;
        }
    }
}
