/*
 * Binds the like, reply and more buttons of one social content item to a PostActionPresenter and
 * relays the presenter's results to a SocialActionListener. Callers set the content with
 * setContent, then attach with an activity and listener; attach initialises the presenter and
 * wires the buttons, and detach cancels pending work and drops the activity and listener. Actions
 * that need a login go through FlowUtils, and their subscriptions share serialSubscription so a
 * new tap cancels the previous one. Presenter callbacks reach the listener only while it is
 * attached.
 */
package com.brivivel.android.app.mvp.timeline;

import android.Manifest;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivivel.android.app.R;
import com.brivivel.android.app.activities.base.BaseAppActivity;
import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.utils.FlowUtils;
import com.brivivel.android.app.utils.PermissionsHelper;
import com.brivivel.android.app.utils.Utils;

import androidx.appcompat.widget.PopupMenu;

import javax.inject.Inject;

import rx.functions.Action1;
import rx.subscriptions.SerialSubscription;

/**
 * Helper class to handle comment/like/reply actions in SocialContent item.
 */
public class SocialActionHelper implements PostActionPresenter.View {

    public BaseAppActivity activity;
    public SocialActionListener listener;
    @BindView(R.id.like) public CheckedTextView likeButton;
    @BindView(R.id.comment) public CheckedTextView replyButton;
    @BindView(R.id.context_menu) public View moreButton;
    @Inject public FlowUtils flowUtils;
    @Inject public PostActionPresenter actionPresenter;
    /**
     * Login state seen when the menu was last opened; reused by the complain action so it matches
     * the menu shown.
     */
    public boolean authorized;
    public SocialContentWrapper content;
    public boolean isPhoto;
    public boolean own;
    /**
     * Recreated on each attach; holds the latest login-gated like or menu login check,
     * unsubscribing the previous one when replaced.
     */
    public SerialSubscription serialSubscription;

    /**
     * Views are bound before injection, and both must be done before attach uses the buttons and
     * actionPresenter.
     */
    public SocialActionHelper(AppStageComponent appStageComponent, View itemView) {
        ButterKnife.bind(this, itemView);
        appStageComponent.inject(this);
    }

    /**
     * Does nothing until setContent has supplied content. A non-null activity first detaches any
     * previous binding so the presenter is not left attached to an old view; a null activity skips
     * that step.
     */
    public void attach(BaseAppActivity baseAppActivity,
                       SocialActionListener listener) {
        if (content == null) {
            return;
        }

        if (baseAppActivity != null) {
            detach();
        }

        activity = baseAppActivity;
        this.listener = listener;
        serialSubscription = new SerialSubscription();
        actionPresenter.init(content);
        actionPresenter.attachView(this);
        initView();
    }

    /**
     * Tolerates a missing subscription, so it can run before any attach; clearing listener and
     * activity turns later presenter callbacks into no-ops in safeNotify, removeContent and
     * savePhoto.
     */
    public void detach() {
        if (serialSubscription != null) {
            serialSubscription.unsubscribe();
        }
        actionPresenter.detachView();

        listener = null;
        activity = null;
    }

    public SocialContentWrapper getContent() {
        return content;
    }

    private void initView() {
        likeButton.setChecked(content.isLiked());
        replyButton.setChecked(content.isCommented());

        // Content without an id cannot be acted on, so all three buttons lose their click handlers
        // while still showing the liked and commented state.
        if (content.getId() == null) {
            likeButton.setOnClickListener(null);
            replyButton.setOnClickListener(null);
            moreButton.setOnClickListener(null);
        } else {
            boolean contentHidden = Utils.nullSafe(() -> content.isHidden(), false);
            // Hidden content keeps its menu, but like and reply stop reacting to taps.
            if (contentHidden) {
                likeButton.setClickable(false);
                replyButton.setClickable(false);
            } else {
                // The like toggle runs only through a login check; its subscription sits in
                // serialSubscription, so a repeat tap replaces the pending one.
                likeButton.setOnClickListener(
                        view -> serialSubscription.set(
                                flowUtils.loginedAction(
                                        actionPresenter::toggleLike, activity)));

                replyButton.setOnClickListener(view -> actionPresenter.comment());
            }

            // The menu is built only once the login state is known, since that state decides which
            // items appear.
            moreButton.setOnClickListener(view ->
                    serialSubscription.set(
                            flowUtils.loginedState()
                                    .subscribe(this::createMenu)));
        }
    }

    /**
     * Example: an authorized owner of a delivered, visible photo gets menu_post_photo with edit
     * and remove shown; if that photo is hidden, both are hidden. Anyone else, including an
     * unauthorized owner, gets menu_post_default, where save_photo shows only for photos. In every
     * branch copy shows only for non-empty text, so getText() must not return null.
     */
    private void createMenu(boolean authorized) {
        this.authorized = authorized;

        PopupMenu popupMenu = new PopupMenu(moreButton.getContext(), moreButton, Gravity.END,
                R.attr.actionOverflowMenuStyle,
                R.style.Brivivel_Widget_PopupMenu);
        if (authorized && own) {
            if (isPhoto) {
                popupMenu.inflate(R.menu.menu_post_photo);
            } else {
                popupMenu.inflate(R.menu.menu_post_message);
            }

            Menu menu = popupMenu.getMenu();

            MenuItem edit = menu.findItem(R.id.edit);
            edit.setVisible(!content.isHidden() && content.isDelivered());

            MenuItem remove = menu.findItem(R.id.remove);
            remove.setVisible(!content.isHidden());

        } else {
            popupMenu.inflate(R.menu.menu_post_default);
            MenuItem savePhoto = popupMenu.getMenu().findItem(R.id.save_photo);
            savePhoto.setVisible(isPhoto);
        }

        popupMenu.getMenu().findItem(R.id.copy).setVisible(!content.getText().isEmpty());
        popupMenu.setOnMenuItemClickListener(this::onMenuItemClick);
        popupMenu.show();
    }

    /**
     * Returns true for the handled items and false for any other, so the popup treats unknown
     * items as unhandled.
     */
    private boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.save_photo:
                savePhoto();
                return true;
            case R.id.edit:
                safeNotify(SocialActionListener::onEdit);
                return true;
            case R.id.copy:
                actionPresenter.copyText();
                return true;
            case R.id.remove:
                removeContent();
                return true;
            case R.id.send_complain:
                actionPresenter.complain(authorized);
                return true;
            default:
                return false;
        }
    }

    /**
     * Asks for confirmation first; only the positive button removes, and cancelling does nothing.
     */
    private void removeContent() {
        if (activity == null) {
            return;
        }

        new MaterialDialog.Builder(activity)
                .title(R.string.remove_content)
                .content(R.string.remove_content_message)
                .positiveText(R.string.remove)
                .negativeText(android.R.string.cancel)
                .onPositive((dialog, action) ->
                        actionPresenter.remove())
                .cancelListener(dialog -> {
                })
                .show();
    }

    /**
     * Drops the notification when detached instead of calling a null listener.
     */
    private void safeNotify(final Action1<SocialActionListener> notification) {
        if (listener != null) {
            notification.call(listener);
        }
    }

    /**
     * Saving needs storage write permission: the presenter saves only once it is granted,
     * otherwise a toast tells the user why the photo was not saved.
     */
    private void savePhoto() {
        if (activity == null) {
            return;
        }

        PermissionsHelper.requestPermissions(
                activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new PermissionsHelper.PermissionListener() {
                    @Override
                    public void onPermissionsGranted() {
                        actionPresenter.savePhoto();
                    }

                    @Override
                    public void onPermissionsRejected() {
                        Toast.makeText(activity,
                                R.string.application_needs_this_permission_to_save_a_photo,
                                Toast.LENGTH_LONG)
                                .show();
                    }
                });

    }

    @Override
    public void onPostComment() {
        safeNotify(SocialActionListener::onComment);
    }

    @Override
    public void onPostLike() {
        // Passes the liked state read from content at the moment the presenter reports the like.
        safeNotify(listener -> listener.onLike(content.isLiked()));
    }

    @Override
    public void onPostRemoved() {
        safeNotify(SocialActionListener::onRemove);
    }

    @Override
    public void onComplain() {
        safeNotify(SocialActionListener::onComplain);
    }

    @Override
    public void onSavePhoto() {
        // nop
    }

    @Override
    public void onError(String title, String message) {
        Utils.showAlert(activity, title, message);
    }

    @Override
    public void onCopyText() {
        safeNotify(SocialActionListener::onCopyText);
    }

    /**
     * Must be called before attach, which ignores a helper with no content; isPhoto and own choose
     * the menu layout.
     */
    public void setContent(SocialContentWrapper socialContent, boolean isPhotoAction, boolean isOwn) {
        this.content = socialContent;
        isPhoto = isPhotoAction;
        this.own = isOwn;
    }

    /**
     * Receives the item's actions: edit comes straight from the menu, while the others follow
     * presenter callbacks.
     */
    public interface SocialActionListener {
        void onLike(boolean isLiked);

        void onComment();

        void onEdit();

        void onRemove();

        void onComplain();

        void onCopyText();
    }

}
