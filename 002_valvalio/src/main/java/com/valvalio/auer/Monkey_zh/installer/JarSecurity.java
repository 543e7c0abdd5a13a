/*
 * Checks a signed MIDlet JAR against the properties read from its descriptor, and returns either
 * null for an unsigned suite or an instance holding the trusted CA owner and domain. validate
 * decodes the Base64 JAR signature, reads only certificate chain 1 through getCertificateChain,
 * checks the JAR bytes in verifyBinary with the first certificate's key, walks the chain in
 * verifyCertChain, and then asks the key store for the last certificate's parent attribute. Every
 * failure is turned into an InstallException with a numeric code. The helpers are static and keep
 * no state, and instances are created only inside validate.
 */
package com.valvalio.auer.Monkey_zh.installer;

import biz.source_code.base64Coder.Base64Coder;

import com.valvalio.auer.Monkey_zh.installer.keystore.MIDPKeyStore;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class JarSecurity {

    /**
     * Read chunk size for hashing the JAR: 10 * 1024 = 10240 bytes per read call.
     */
    private static final int MAX_BUFFER_SIZE = 10 * 1024;//一次取多少字节

    /**
     * Certificate property names are this prefix plus chain and position, e.g. chain 1,
     * certificate 2 gives "MIDlet-Certificate-1-2".
     */
    private static final String MIDLET_CERTIFICATE_N = "MIDlet-Certificate-";

    // 可信赖的CA证书的拥有者(owner)
    private String mTrustedCA;
   //可信赖的域名
    private String mTrustedDomain;
 //获取证书链
    private static void getCertificateChain(int chainID, InstallProperty jadProfile, StringBuilder sbuf,
            CertificateFactory factory, ArrayList<X509Certificate> certList) throws CertificateException {
        // Both buffers come from the caller, so they are reset first and content from an earlier
        // call cannot mix into this chain.
        sbuf.setLength(0);
        certList.clear();
   //阅读一整条证书链
        int counter = 0;
        // Positions start at 1 and must be contiguous, because the loop stops at the first missing
        // one: with -1 and -3 present but -2 absent, only certificate 1 is read. Base64 or
        // certificate parse errors propagate to the caller.
        while (true) {
            counter++;
  //获取证书链中的第counter个证书(attr中一个证书占一个属性，故可一个一个地读出来)，attr的id均为MIDlet-Certificate-chainID-certID
            sbuf.delete(0, sbuf.length());
            sbuf.append(MIDLET_CERTIFICATE_N).append(chainID).append("-").append(counter);
            String item = jadProfile.getProperty(sbuf.toString());
            if (item == null) {
                break;
            }
            ByteArrayInputStream bai = new ByteArrayInputStream(Base64Coder.decode(item));
            // The cast holds because validate builds the factory for "X.509".
            X509Certificate tempCertificate = (X509Certificate) factory.generateCertificate(bai);
            certList.add(tempCertificate);
        }
    }
/*
     * 功能：文件以及证书的验证
     * 参数：需要检验的文件、需要读取的jad文件、手机中存储的keystore
     * 处理流程：1.对jad中的签名做Base64解码
     * 		  2.获取certFactory:CertificateFactory.getInstance("X.509")
     * 		  3.获取attr中第一条证书链的所有证书，存在ArrayList<X509Certificate> certChain中
     * 		  4.用证书链中第一个证书的公钥验证jar文件的SHA1withRSA签名
     * 		  5.验证证书链
     * 		  （1）设置验证时间
     * 		  （2）检查每个证书的有效期
     * 		  （3）用证书链中后一个证书的PublicKey验证前一个证书的数字签名
     * 		  6.在keystore中找证书链末尾证书的ParentCertificate，再根据该证书获取可信赖的CA和访问域
     * */
	public static JarSecurity validate(String jarFile, InstallProperty jadProfile, MIDPKeyStore keystore)
            throws InstallException {
	//得到MIDlet-Jar-RSA-SHA1中的签名
	//已经是base64编码了
        String strSignature = jadProfile.getJarRSASHA1();
        // Stays null for an unsigned suite or an empty chain, so callers tell signed from unsigned
        // by testing for null.
        JarSecurity js;
 //无签名的MIDlet
        if (strSignature == null || strSignature.length() == 0) {
            js = null;  // unsigned midlet suite
        } else {
	//有签名的MIDlet
            byte[] signature;
            try {
                signature = Base64Coder.decode(strSignature);
		}
	   catch (Exception e) {
	                // Malformed Base64 is reported with the same code 9 as a signature that fails
	                // to verify.
	                throw new InstallException(9);
		}

            StringBuilder sbuf = new StringBuilder();
            CertificateFactory factory;
            try {
		//用于生成证书
                factory = CertificateFactory.getInstance("X.509");
	         }   
	    catch (CertificateException e) {
	                throw new InstallException(1001);
	         }

            ArrayList<X509Certificate> certChain = new ArrayList<X509Certificate>(10);
            // Incremented once to 1 below, so only the first certificate chain is ever read.
            int counter = 0;
			//对一个JAR文件中的证书而言，设置这个标准验证时间即可
            Date nowDate = new Date(System.currentTimeMillis());
            int size;  // number of certificates in the chain.
            counter++;

            try {
		/*
                *功能：取出一个证书链中的所有证书
                *参数:证书链的计数，即第几条证书链（从1开始），jad文件，StringBuilder拼成属性字符串,证书工厂，证书链
               */
                getCertificateChain(counter, jadProfile, sbuf, factory, certChain);
                // Any failure while reading the chain, including a Base64 decode error, is mapped
                // to code 4 just below.
                size = certChain.size();
	            }
	        catch (Exception e) {
	                throw new InstallException(4);//bad chain certificate
            		}

            // A signature with no certificates is handled like an unsigned suite: null is returned
            // and the JAR is not checked.
            if (size == 0) {
                js = null;
            } else {
		//验证证书
                X509Certificate firstCert = certChain.get(0);
                // The first certificate is taken to be the signer, so the chain order in the
                // properties decides which key checks the JAR.
                try {
		/*
                 *功能：验证签名的合法性
                 *参数:签名证书，需要验证的文件所在路径，签名字节流（如果是byte[]类型则不能用new String(byte[])）
                 *处理流程：先读取文件得到文件的hashcode，并利用签名证书的公钥解密 签名字节流 得到一个HashCode，比较这两个HashCode
                */
                    if (!verifyBinary(firstCert, jarFile, signature)) {
                        throw new InstallException(9); //invalid signature
                    }
                } catch (NoSuchAlgorithmException e) {
                    // Code 999 when SHA1withRSA is unavailable; code 20 when the JAR cannot be
                    // opened or read.
                    throw new InstallException(999);
                } catch (IOException e) {
                    throw new InstallException(20);
                }

                // 验证证书链
                X509Certificate lastCert;  // cert at the end of the chain.
                try {
		   /*
                     *功能：验证证书链的合法性
                     *参数:证书链Certificate数组，当前时间
                     *处理流程：从证书链的第一个证书开始，依次检查每个证书的有效期，并用后一个证书的公钥验证前一个证书的数字签名
                     *具体过程为：若证书尚未生效，则报错（已过期的证书不报错）;否则用后一个证书的公钥验证前一个证书的数字签名
                    */

                    lastCert = verifyCertChain(certChain, nowDate);
                } catch (CertPathValidatorException e) {
                    throw new InstallException(49); //invalid certificate chain
                } catch (InstallException e) {
                    // Codes already chosen inside verifyCertChain pass through unchanged.
                    throw e;
                }

                // 确定证书是否为可信赖的CA签名的证书, 是否在有效期之内  
                MIDPKeyStore.Attribute attr = keystore.findParentCertAttribute(lastCert);
                // No matching parent in the key store gives code 6.
                if (attr == null) {
                    throw new InstallException(6);//identity cert not found
                } else if (nowDate.compareTo(attr.getNotAfter()) > 0) {
                    throw new InstallException(12);//expire identity cert
                } else {
			//获取证书的拥有者、域
                    js = new JarSecurity();//安全验证通过了
                    js.mTrustedCA = attr.getOwner();
                    js.mTrustedDomain = attr.getDomain();
                }
            }
        }
        return js;
    }
/*
*功能：验证签名的合法性
*参数:签名证书，需要验证的文件所在路径，签名字节流（如果是byte[]类型则不能用new String(byte[])）
*处理流程：先读取文件得到文件的hashcode，并利用签名证书的公钥解密 签名字节流 得到一个HashCode，比较这两个HashCode
*/
    private static boolean verifyBinary(X509Certificate cert, String fileName, byte[] sigBytes)
            throws IOException, NoSuchAlgorithmException {

        // Opened outside the try blocks, so a missing file throws IOException straight to
        // validate, which maps it to code 20.
        FileInputStream fio = new FileInputStream(fileName);
        try {
            // The buffered stream is closed first, then the file stream in the outer finally.
            BufferedInputStream BufIS = new BufferedInputStream(fio, 8192);//8K缓冲流
        try {
	//获取文件的hashcode
            byte[] buffer = new byte[MAX_BUFFER_SIZE];
            Signature sig = Signature.getInstance("SHA1withRSA"); ////SHA和RSA均由Signature提供自动化支持
            try {
			//根据证书提供公钥初始化sig，以便验证数字签名
                sig.initVerify(cert.getPublicKey());
             }
		catch (InvalidKeyException e) {
			e.printStackTrace();
			// An unusable public key returns false, which validate reports as code 9.
			return false;
            		}

            try {
                while (true) {
                    // The loop ends when read returns -1 at end of stream; every byte read before
                    // that goes into the signature check.
                    int readBytes = BufIS.read(buffer, 0, MAX_BUFFER_SIZE);
                    if (readBytes > 0) {
				//更新要用于签名或验证的数据
                        sig.update(buffer, 0, readBytes);
                    } else {
                        break;
                    }
                }
                //验证所有更新字节上传递的签名
                return sig.verify(sigBytes);
            }
            catch (SignatureException e) {
                // A SignatureException is printed and falls through to the final return false
                // after both streams close.
                e.printStackTrace();
            }
        } finally {
            BufIS.close();
        }
     } finally {
            fio.close();
     }
        return false;
    }
/*
*功能：验证证书链的合法性
*参数:证书链Certificate数组，当前时间
*处理流程：从证书链的第一个证书开始，依次检查每个证书的有效期，并用后一个证书的公钥验证前一个证书的数字签名
*具体过程为：若证书尚未生效，则报错（已过期的证书不报错）;否则用后一个证书的公钥验证前一个证书的数字签名
*返回值：最后一个证书，用于查找其签名证书在不在keystore中
*/
    private static X509Certificate verifyCertChain(List<X509Certificate> certList, Date nowDate) throws
            CertPathValidatorException, InstallException {
        X509Certificate tempCert;
        X509Certificate preCert;

        // An empty list returns null; validate never passes one, because it checks the size first.
        if (certList.size() > 0) {
            for (int i = 0; i < certList.size(); i++) {
                X509Certificate cert = certList.get(i);
                try {
			//验证当前证书的有效期
                    cert.checkValidity(nowDate);
                } catch (CertificateExpiredException e) {
                } catch (CertificateNotYetValidException e) {
                    throw new InstallException(7);
                }
                // 用当前证书的公钥验证前一个证书
                if (i > 0) {
                    // Each certificate is checked with the key of the one after it: for [A, B, C],
                    // i = 1 checks A with B's key and i = 2 checks B with C's key. C is checked by
                    // nothing here, which leaves its trust to the key store lookup in validate.
                    preCert = certList.get(i - 1);
                    try {
 		//用后一个证书的公钥来检查前一个证书的数字签名
		//可能抛出SignatureException：此证书的签名未正确验证
                        preCert.verify(cert.getPublicKey());
                    } catch (InvalidKeyException e) {
                        // Key problems give 28, provider or algorithm gaps give 1001, a bad
                        // signature gives 9, and other certificate errors give 10.
                        throw new InstallException(28);
                    } catch (NoSuchProviderException e) {
                        throw new InstallException(1001);
                    } catch (SignatureException e) {
                        throw new InstallException(9);//invalid signature
					//签名验证失败
                    } catch (CertificateException e) {
                        throw new InstallException(10);// invalid certificate
                    } catch (NoSuchAlgorithmException e) {
                        throw new InstallException(1001);
                    }
                }
            }
            // The last certificate is returned so that validate can look up its issuer in the key
            // store.
            tempCert = certList.get(certList.size() - 1);//最后一个证书
        } else {
            tempCert = null;
        }
        return tempCert;
    }

    /**
     * Both values are copied from the key store attribute when validation succeeds.
     */
    public String getTrustedDomain() {
        return mTrustedDomain;
    }

    public String getTrustedCA() {
        return mTrustedCA;
    }
}
