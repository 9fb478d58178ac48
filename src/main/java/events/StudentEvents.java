/*
 * Groups the event classes posted when student data changes. An AvatarChangeEvent carries the user
 * id and the new avatar URL as immutable values, so subscribers can match them against their rows.
 */
package events;

/**
 * 学员相关的 EventBus 事件。
 */
public class StudentEvents {

    /** 学员头像已更换。 */
    public static class AvatarChangeEvent {
        private final String userId;
        private final String avatarUrl;

        public AvatarChangeEvent(String userId, String avatarUrl) {
            this.userId = userId;
            this.avatarUrl = avatarUrl;
        }

        public String getUserId() {
            return userId;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }
    }
}
