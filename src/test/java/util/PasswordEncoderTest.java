package util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Passwords and pay signs go to the server as the lower-case hex MD5 of their UTF-8 bytes. */
public class PasswordEncoderTest {

    @Test
    public void encodesAsLowerCaseHexMd5OfUtf8() {
        assertEquals("e10adc3949ba59abbe56e057f20f883e", PasswordEncoder.encode("123456"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", PasswordEncoder.encode(""));
        // Non-ASCII text is hashed as UTF-8 bytes.
        assertEquals("a8105204604a0b11e916f3879aae3b0b", PasswordEncoder.encode("密码"));
    }
}
