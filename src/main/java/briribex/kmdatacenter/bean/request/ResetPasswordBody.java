package briribex.kmdatacenter.bean.request;

/**
 * Body of POST password_resets: the account (e-mail or phone) and its new password.
 */
public class ResetPasswordBody {
    private DataBean data;

    public ResetPasswordBody(String account, String password) {
        DataBean.AttributesBean attributes = new DataBean.AttributesBean();
        attributes.setAccount(account);
        attributes.setPassword(password);
        data = new DataBean();
        data.setType("password_resets");
        data.setAttributes(attributes);
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String type;
        private AttributesBean attributes;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public AttributesBean getAttributes() {
            return attributes;
        }

        public void setAttributes(AttributesBean attributes) {
            this.attributes = attributes;
        }

        public static class AttributesBean {
            private String account;
            private String password;

            public String getAccount() {
                return account;
            }

            public void setAccount(String account) {
                this.account = account;
            }

            public String getPassword() {
                return password;
            }

            public void setPassword(String password) {
                this.password = password;
            }
        }
    }
}
