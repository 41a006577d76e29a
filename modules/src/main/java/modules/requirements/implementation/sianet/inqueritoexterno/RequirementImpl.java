/*
 * Plugs the external-survey specifics into BaseSurveyRequirementImpl: fixed message keys, a
 * requirement name, and two addresses built from the configured pre-requisite base URL plus the
 * student and course codes. getUrl gives the survey page, and getValidationURL gives the XML
 * endpoint on the same base path. The requirement is processed only for enrolment types listed in
 * availability.
 */
package modules.requirements.implementation.sianet.inqueritoexterno;

import modules.requirements.implementation.sianet.baselogic.BaseSurveyRequirementImpl;

import pt.bratevex.alratro.entities.config.sianet.SIAConfiguration;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.ldap.exception.LDAPOperationException;

public class RequirementImpl extends BaseSurveyRequirementImpl {

	/**
	 * Holds the enrolment type codes this requirement applies to; isRequirementToProcess tests it
	 * with a substring match.
	 */
	private final String availability = "M";

	public boolean bypassDependencies() {
		return false;
	}

	public String getAdicionalMessage() {
		return null;
	}

	@Override
	protected String getErrorMessage() {
		return "INQUERITOREQ_ERROR";
	}

	public String getName() {
		return "INQUERITO_EXTERNO";
	}

	@Override
	protected String getNotValidSurveyMessage() {
		return "INQUERITOREQ_NOT_VALID";
	}

	public String getUrl() throws ConfigurationException {
		return SIAConfiguration.getInstance().getUrlPreRequisitoFichaAzul() + "/inqueritos_da/index.jsp" + "?aluno=" + getCdAluno() + "&curso=" + getCdCurso();
	}

	@Override
	protected String getValidationURL() throws ConfigurationException {
		// Same base path and query as getUrl, but aimed at ValidaAlunoXML.xml instead of
		// index.jsp.
		return SIAConfiguration.getInstance().getUrlPreRequisitoFichaAzul() + "/inqueritos_da/ValidaAlunoXML.xml?aluno=" + getCdAluno() + "&curso=" + getCdCurso();
	}

	@Override
	protected String getValidSurveyMessage() {
		return "INQUERITOREQ_VALID";
	}

	@Override
	public boolean isRequirementToProcess() throws LDAPOperationException {
		// The enrolment type comes from the shared context map under the key "tpMatricula".
		String tipoInscricaoAluno = this.context.get("tpMatricula");

		// String.contains is a substring test, so with availability "M" a type "M" returns true
		// and "N" returns false.
		if (availability != null && availability.contains(tipoInscricaoAluno)) {
			return true;
		}

		return false;
	}

}
