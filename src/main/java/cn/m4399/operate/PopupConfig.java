/*
 * Plain holder types with no logic of their own. with starts a Builder tied to an activity, and
 * because Builder extends Options, one object carries both the ball's start state and its logo,
 * position and logo style. MessageBuilder fills a single FloatMessage, and build hands back that
 * same instance.
 */
package cn.m4399.operate;

import android.app.Activity;

/**
 * Settings of the floating ball and the messages it shows beside itself.
 */
class PopupConfig {

    static Builder with(Activity activity) {
        Builder builder = new Builder();
        builder.activity = activity;
        return builder;
    }

    /**
     * What the ball starts with: its activity, its opacity, whether it starts locked, and the
     * angle and share of its size by which it starts slid past its edge.
     */
    static class Options {
        Activity activity;
        /**
         * 255 is full opacity, so a ball starts opaque unless set otherwise.
         */
        int drawAlpha = 255;
        boolean locked;
        int progress;
        float progressValue;
    }

    static class Builder extends Options {
        String logo;
        String logoAlt;
        int position;
        int logoStyle;

        /**
         * Each setter returns the same builder so calls can be chained.
         */
        Builder logos(String logo, String logoAlt) {
            this.logo = logo;
            this.logoAlt = logoAlt;
            return this;
        }

        Builder position(int position) {
            this.position = position;
            return this;
        }

        Builder logoStyle(int logoStyle) {
            this.logoStyle = logoStyle;
            return this;
        }
    }

    /**
     * A message beside the ball; the lines and heights are laid out by FloatView before it shows.
     */
    static class FloatMessage {
        String title;
        String text;
        /** It ends in the "click to look" link. */
        boolean hasLook;
        /** It stays until the user acts on it, other messages wait behind it. */
        boolean interactive;
        String[] lines;
        float textHeight;
        float titleOffset;
        float lineStep;
    }

    static class MessageBuilder {
        private final FloatMessage message = new FloatMessage();

        MessageBuilder title(String title) {
            message.title = title;
            return this;
        }

        MessageBuilder content(String text) {
            message.text = text;
            return this;
        }

        MessageBuilder clickable(boolean clickable) {
            // The builder's clickable sets hasLook and its sticky sets interactive.
            message.hasLook = clickable;
            return this;
        }

        MessageBuilder sticky(boolean sticky) {
            message.interactive = sticky;
            return this;
        }

        FloatMessage build() {
            // No copy is made, so later calls on this builder change a message that has already
            // been built.
            return message;
        }
    }

    /** A tap on a message's link. */
    interface FloatAction {
        void onAction();
    }

    /** A tap on the ball; longClicked for a long press. */
    interface Callback {
        void onPopClick(boolean longClicked);
    }

    /**
     * Adds nothing to Callback; it only gives the same tap method another type name.
     */
    interface PopListener extends Callback {
    }
}
