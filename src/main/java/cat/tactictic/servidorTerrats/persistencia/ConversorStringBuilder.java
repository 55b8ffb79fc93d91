package cat.tactictic.servidorTerrats.persistencia;

import javax.persistence.AttributeConverter;

/**
 * Desa el nom del dia (DiaSetmanaClauPrimaria.dia, un StringBuilder) com a text.
 */
public class ConversorStringBuilder implements AttributeConverter<StringBuilder, String> {

	@Override
	public String convertToDatabaseColumn(StringBuilder dia) {
		return dia == null ? null : dia.toString();
	}

	@Override
	public StringBuilder convertToEntityAttribute(String dia) {
		return dia == null ? null : new StringBuilder(dia);
	}
}
