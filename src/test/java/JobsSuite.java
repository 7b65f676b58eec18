import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/** The tests share one running MIDlet: the start comes first and the exit, which ends it, last. */
@RunWith( Suite.class )
@Suite.SuiteClasses( { StartTest.class, MenuTest.class, GameTest.class, HighScoreTest.class, ExitTest.class } )
public class JobsSuite
{
}
