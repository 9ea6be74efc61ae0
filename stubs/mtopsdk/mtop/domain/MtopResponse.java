/*
 * Stand-in for the mtop gateway SDK (a vendor SDK with no public artifact): one gateway answer.
 */
package mtopsdk.mtop.domain;

public class MtopResponse {
    private final String retCode;
    private final String retMsg;
    private final byte[] bytedata;

    public MtopResponse(String retCode, String retMsg, byte[] bytedata) {
        this.retCode = retCode;
        this.retMsg = retMsg;
        this.bytedata = bytedata;
    }

    public boolean isApiSuccess() {
        return "SUCCESS".equals(retCode);
    }

    public String getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public byte[] getBytedata() {
        return bytedata;
    }
}
