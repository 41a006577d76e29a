package pt.bratevex.dif.ecommerce.entities.sanitycheck.tests;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import pt.bratevex.dif.ecommerce.IECommerce;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.sanitycheck.ISanityCheckTestSuite;
import pt.bratevex.model.IECommerceService;

/**
 * Sanity checks of the e-commerce module: which bound payment processors are active for the
 * default configuration, and whether the payments table answers.
 */
public class CheckECommerce implements ISanityCheckTestSuite {

	/**
	 * Runs every check of the suite.
	 * 
	 * @return one line per check, "<check>: <outcome>"
	 */
	@Override
	public List<String> run() {
		List<String> result = new ArrayList<String>();

		result.addAll(checkProcessors());
		result.add(checkPaymentsTable());

		return result;
	}

	/**
	 * Tells, for each processor bound to IECommerce, whether it is active for the default (null)
	 * configuration. A processor whose check fails is reported with the error instead.
	 * 
	 * @return one line per bound processor, or one line with the error when the processors can't
	 *         be obtained
	 */
	@SuppressWarnings("rawtypes")
	public List<String> checkProcessors() {
		List<String> result = new ArrayList<String>();
		Map<String, IECommerce> processors;

		try {
			processors = DIFIoCRegistry.getRegistry().getImplementationsMap(IECommerce.class);
		} catch (Exception e) {
			result.add("Processors: error - " + e);
			return result;
		}

		if (processors.isEmpty())
			result.add("Processors: none bound");

		for (Entry<String, IECommerce> processor: processors.entrySet()) {
			String outcome;

			try {
				outcome = processor.getValue().isActive(null) ? "active" : "not active";
			} catch (Exception e) {
				outcome = "error - " + e;
			}

			result.add("Processor " + processor.getKey() + ": " + outcome);
		}

		return result;
	}

	/**
	 * Tells whether the payments table answers, by counting its records.
	 * 
	 * @return the line with the number of payments, or with the error
	 */
	public String checkPaymentsTable() {
		try {
			IECommerceService eCommerceService = DIFIoCRegistry.getRegistry().getImplementation(IECommerceService.class);
			Long count = eCommerceService.getEcommercePaymentsDataSet().query().count();

			return "Payments table: answers (" + count + " payments)";
		} catch (Exception e) {
			return "Payments table: error - " + e;
		}
	}

}
