package briribex.kmdatacenter.bean.response;

/**
 * The member after an avatar upload; attributes.avatar_urls.jpg is the new avatar. Same shape as
 * one avatar of GET avatars.
 */
public class UploadUserImageResponse extends RequestUserImageResponse {
}
