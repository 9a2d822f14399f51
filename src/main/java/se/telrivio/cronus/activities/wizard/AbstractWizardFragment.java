package se.telrivio.cronus.activities.wizard;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.telrivio.cronus.base.fragment.BaseFragment;

/**
 * The abstract wizard fragment
 */
public class AbstractWizardFragment extends BaseFragment {

	/** The logger object */
	protected final Logger LOG = LoggerFactory.getLogger(getClass());

}
