package briribex.kmdatacenter.bean.request;

/**
 * Body of POST password_resets: the account (e-mail or phone) and its new password.
 */
public class ResetPasswordBody {
    private final RequestData<LoginBody.Account> data;

    public ResetPasswordBody(String account, String password) {
        data = new RequestData<>("password_resets", new LoginBody.Account(account, password));
    }
}
