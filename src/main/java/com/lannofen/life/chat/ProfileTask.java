/*
 * Extends the general profile task for the chat screen. After the base post-execute step it
 * replaces the chat's target user with the loaded profile, but only when the target was missing or
 * had no avatar and the result succeeded. It then refreshes the top bar.
 */
package com.lannofen.life.chat;

import com.lannofen.life.me.model.StatsResult;
import com.lannofen.life.util.StringUtils;

class ProfileTask extends com.lannofen.life.me.ProfileTask {
    final ChatActivity chat;
    public ProfileTask(ChatActivity context){
        super(context);
        chat = context;
    }

    protected void applyProfile(StatsResult result) {
        super.onPostExecute(result);
        // 更新用户头像
        if((chat.targetUser == null || StringUtils.isEmpty(chat.targetUser.getAvatarUrl()))
                && result != null && result.isSuccess()){
            // The whole profile is replaced, not only the avatar, and updateTopBar then also
            // updates the avatar on listed messages from the other side.
            chat.targetUser = result.getProfile();
            chat.updateTopBar();
        }
    }

    @Override
    protected void onPostExecute(StatsResult result) {
        applyProfile(result);
    }
}
