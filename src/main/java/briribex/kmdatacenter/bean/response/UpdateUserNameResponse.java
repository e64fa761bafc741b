package briribex.kmdatacenter.bean.response;

/**
 * The member after PUT members/{id}: the same shape as the member POST members creates.
 */
public class UpdateUserNameResponse extends RegisterResponse {
}
