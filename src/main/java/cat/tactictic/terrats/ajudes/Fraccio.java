/*
 * Plain holder for a time slot: start and end times plus a count of free places, which stays 0
 * until set. toString renders it as one line with both times in 24-hour hour:minute form.
 */
package cat.tactictic.terrats.ajudes;

import java.sql.Time;

public class Fraccio {

	private Time horaInici ;
	
	private Time horaFi ;

	private int disponibilitat = 0 ;

	public Fraccio()
	{
		
	}
	
	/**
	 * @return the horaInici
	 */
	public Time getHoraInici()
	{
		return horaInici;
	}

	/**
	 * @param horaInici the horaInici to set
	 */
	public void setHoraInici(Time horaInici)
	{
		this.horaInici = horaInici;
	}

	/**
	 * @return the horaFi
	 */
	public Time getHoraFi()
	{
		return horaFi;
	}

	/**
	 * @param horaFi the horaFi to set
	 */
	public void setHoraFi(Time horaFi)
	{
		this.horaFi = horaFi;
	}

	/**
	 * @return the disponibilitat
	 */
	public int getDisponibilitat()
	{
		return disponibilitat;
	}

	/**
	 * @param disponibilitat the disponibilitat to set
	 */
	public void setDisponibilitat(int disponibilitat)
	{
		this.disponibilitat = disponibilitat;
	}

	@Override
	public String toString()
    {
		// %tR prints a time as HH:MM on a 24-hour clock, so a slot reads like "De 09:00 a 10:30
		// places disponibles 5".
		return "De " + String.format("%tR", horaInici) + " a " + String.format("%tR", horaFi) + " places disponibles " + this.disponibilitat ;
    }
	
	
}
