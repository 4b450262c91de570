/*
 * Checks that Const.Web.CMD_PATTERN finds each "#tN" command in a link's fragment. Splitting a
 * match on ':' or ',' must give the command first, then its arguments in order.
 */
package com.ixdetro.picasso;

import static org.junit.Assert.assertEquals;

import com.androidesk.stubserver.ContentServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;

@RunWith(RobolectricTestRunner.class)
public class ConstTest {

    @BeforeClass
    public static void startServer() {
        ContentServer.ensureStarted();
    }

    /** Each "#tN[:args]" of a link's fragment is one command, split as WebClient splits it. */
    @Test
    public void webCommandsAreTheTNPartsOfTheFragment() {
        // This input gives three matches. The space in "Sea Waves" stays inside one argument,
        // "#t21" has no ':' and splits to one element, and the query "?id=1" yields no match.
        Matcher m = Const.Web.CMD_PATTERN.matcher("http://host/page?id=1#t0:1#t2:Sea Waves,com.sea.lwp,12,1.5#t21");
        List<String> cmds = new ArrayList<>();
        while (m.find()) {
            cmds.add(Arrays.toString(m.group().split(":|,")));
        }
        assertEquals(Arrays.asList("[#t0, 1]", "[#t2, Sea Waves, com.sea.lwp, 12, 1.5]", "[#t21]"), cmds);
    }
}
