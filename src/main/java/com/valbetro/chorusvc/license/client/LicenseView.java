/*
 * Decodes a license key string into its license terms. getLicenseView splits the key into an
 * encrypted hex payload and a hex private key, unmasks the payload with an XOR over the key text,
 * decrypts it block by block with RSA, and maps the resulting JSON onto a new instance. Apart from
 * getMaxUserLimit, the object is read-only once built.
 */
package com.valbetro.chorusvc.license.client;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Date;

import javax.crypto.Cipher;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.ObjectMapper;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LicenseView {

    public static enum Function {video, document, media, seminar;
        /**
         * Returns null instead of throwing for a null or unknown name, because the exception from
         * valueOf is caught.
         */
        public static Function fromString(String function) {
            try {
                return Function.valueOf(function);
            } catch (Exception e) {
                return null;
            }
        }
    }; //화상회의, 문서협업, 멀티미디어공유, 세미나
    public static enum Client {pc, mobile, codec;
        public static Client fromString(String client) {
            try {
                return Client.valueOf(client);
            } catch (Exception e) {
                return null;
            }
        }
    }; //PC, 모바일, 코덱

    private String licenseKey; //라이선스키
    private String product; //제품
    private String companyName; //발급 받은 회사명
    private String serverIpAddr; //서버IP주소 (접근 아이피 제한 시 사용)
    private String serverMacAddr; //서버MAC주소 (접근 맥 주소 제한 시 사용)
    private Function[] functionList; //기능리스트
    private Client[] clientList; //클라이언트리스트
    private int maxUserLimit; //최대사용자제한
    private int maxUser; //최대사용자
    private String expireDate; //만료일자
    private boolean unlimited; //무제한 여부
    /**
     * Defaults to the creation time, and a regDateTime present in the decoded JSON replaces it.
     */
    private Date regDateTime = new Date(); //등록일시

    public static LicenseView getLicenseView(String licenseKey) throws Exception {
        if (licenseKey == null) {
            throw new NullPointerException("licenseKey is null.");
        }
        String oriKey = licenseKey;
        // Line breaks are removed first, so the offsets below count only key characters; the
        // untouched text stays in oriKey.
        licenseKey = licenseKey.replace("\r\n", "").replace("\r", "").replace("\n", "");
        // The key ends with "0x" and a decimal length. For a key ending in "0x512", the first 512
        // characters are the payload hex, and the text between them and the last "0x" is the
        // private key hex.
        int n = licenseKey.lastIndexOf("0x");
        int dataLen = Integer.parseInt(licenseKey.substring(n + 2));
        String privateKeyStr = licenseKey.substring(dataLen, n);
        byte[] byteKey = new BigInteger(privateKeyStr, 16).toByteArray();
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PrivateKey privateKey = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(byteKey));
        String dataStr = licenseKey.substring(0, dataLen);
        byte[] encryptData = new BigInteger(dataStr, 16).toByteArray();
        // Each payload byte is XORed with the next private key character, wrapping back to the
        // first character when the key text runs out.
        int j = 0;
        for (int i = 0; i < encryptData.length; i++) {
            encryptData[i] = (byte) (encryptData[i] ^ privateKeyStr.charAt(j));
            j++;
            if (j >= privateKeyStr.length()) j = 0;
        }
        Cipher cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        int limit = 256;
        int encDataLen = encryptData.length;
        // The output buffer holds 245 bytes per 256-byte input block and counts a partial block as
        // whole: 600 input bytes give 3 blocks and a 735-byte buffer.
        byte[] decryptData = new byte[((encDataLen / limit) + (encDataLen % limit > 0 ? 1 : 0)) * 245]; //245byte: 복호화 되는 원문 길이
        int pos = 0;
        int resultPos = 0;
        int total = 0;
        boolean loop = true;
        while (loop) {
            int len = limit;
            // A short last block is decrypted and ends the loop. An exact multiple such as 512
            // bytes instead ends on the third pass, where len is 0.
            if (pos + len > encDataLen) {
                len = encDataLen - pos;
                if (len == 0) break;
                loop = false;
            }
            byte[] decData = cipher.doFinal(encryptData, pos, len);
            System.arraycopy(decData, 0, decryptData, resultPos, decData.length);
            pos += len;
            resultPos += decData.length;
            total += decData.length;
        }
        // total counts only the bytes actually produced, so the unused tail of the buffer is
        // dropped before the UTF-8 JSON is parsed.
        byte[] data = new byte[total];
        System.arraycopy(decryptData, 0, data, 0, total);
        LicenseView lv = new ObjectMapper().readValue(new String(data, "utf-8"), LicenseView.class);
        // Stores the key as it was passed in, line breaks included, not the cleaned copy.
        lv.licenseKey = oriKey;
        return lv;
    }

    /**
     * Private, so callers get instances only through getLicenseView, where Jackson's readValue
     * builds them.
     */
    private LicenseView() throws Exception {}

    public String getLicenseKey() {
        return licenseKey;
    }
    public String getProduct() {
        return product;
    }
    public String getCompanyName() {
        return companyName;
    }
    public String getServerIpAddr() {
        return serverIpAddr;
    }
    public String getServerMacAddr() {
        return serverMacAddr;
    }
    public Function[] getFunctionList() {
        return functionList;
    }
    public Client[] getClientList() {
        return clientList;
    }
    public int getMaxUserLimit() {
        // Raises maxUserLimit to maxUser when it is lower and keeps the change. With maxUser 50
        // and a limit of 30, it returns 50, and toString shows 50 from then on.
        if (maxUser > maxUserLimit) maxUserLimit = maxUser;
        return maxUserLimit;
    }
    public int getMaxUser() {
        return maxUser;
    }
    public String getExpireDate() {
        return expireDate;
    }
    public boolean isUnlimited() {
        return unlimited;
    }
    public Date getRegDateTime() {
        return regDateTime;
    }

    @Override
    public String toString() {
        return new StringBuilder("LicenseView [licenseKey=").append(licenseKey)
                .append(", product=").append(product)
                .append(", companyName=").append(companyName)
                .append(", serverIpAddr=").append(serverIpAddr)
                .append(", serverMacAddr=").append(serverMacAddr)
                .append(", functionList=").append(Arrays.toString(functionList))
                .append(", clientList=").append(Arrays.toString(clientList))
                .append(", maxUserLimit=").append(maxUserLimit)
                .append(", maxUser=").append(maxUser)
                .append(", expireDate=").append(expireDate)
                .append(", unlimited=").append(unlimited)
                .append(", regDateTime=").append(regDateTime)
                .append("]").toString();
    }

}
