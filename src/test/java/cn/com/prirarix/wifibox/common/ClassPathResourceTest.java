/*
 * Checks ClassPathResource's static text checks (dotted IPv4 addresses, e-mail addresses and
 * mobile numbers) and its int-to-address conversion; each validator here returns false for null.
 */
package cn.com.prirarix.wifibox.common;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ClassPathResourceTest {

    @Test
    public void ipRule() {
        assertTrue(ClassPathResource.isIp("192.168.1.1"));
        // Leading and trailing spaces do not make an address invalid.
        assertTrue(ClassPathResource.isIp(" 10.0.0.254 "));
        assertTrue(ClassPathResource.isIp("10.0.0.255"));
        // An octet above 255 fails even though the dotted shape is right.
        assertFalse(ClassPathResource.isIp("256.1.1.1"));
        assertFalse(ClassPathResource.isIp("1.2.3"));
        assertFalse(ClassPathResource.isIp("a.b.c.d"));
        assertFalse(ClassPathResource.isIp(null));
        // The lowest byte becomes the first octet: 0xC0, 0xA8, 0x01 and 0x14 give 192, 168, 1 and
        // 20.
        assertEquals("192.168.1.20", ClassPathResource.intToIp(0x1401A8C0));
    }

    @Test
    public void emailRule() {
        assertTrue(ClassPathResource.isEmail("user_name@example.com"));
        assertTrue(ClassPathResource.isEmail("a_b-c@host.co.uk"));
        assertFalse(ClassPathResource.isEmail("no-at-sign.example.com"));
        assertFalse(ClassPathResource.isEmail("user@host"));
        assertFalse(ClassPathResource.isEmail(null));
    }

    @Test
    public void phoneRule() {
        assertTrue(ClassPathResource.isMobileNO("13812345678"));
        assertTrue(ClassPathResource.isMobileNO("15912345678"));
        assertTrue(ClassPathResource.isMobileNO("18512345678"));
        // Only some digits after the leading 1 pass: 154 and 181 are refused, while 138, 159 and
        // 185 are accepted.
        assertFalse(ClassPathResource.isMobileNO("15412345678"));
        assertFalse(ClassPathResource.isMobileNO("18112345678"));
        assertFalse(ClassPathResource.isMobileNO("1381234567"));
        assertFalse(ClassPathResource.isMobileNO(null));
    }
}
