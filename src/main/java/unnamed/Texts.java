package unnamed;

/**
 * The words the screens show, in Spanish like those already in RaceMenu.
 */
public class Texts {

	// OK command, title and field label of MotoMidlet's name form
	public static final String[] texts = { "OK", "Tu nombre", "Nombre" };

	// Credits, scrolled by RaceMenu state 3; the last entry is never drawn.
	public static final String[] scrollLines = { "Créditos", "", "Programación", "Gráficos",
			"Música", "", "Gracias por jugar", "" };

	// Indices 1-15 name the entries of RaceMenu.menuItems; 5 and 6 are the two states of options
	// entry 3, the sound switch.
	public static final String[] menuLabels = { "", "Ayuda", "Menú principal", "Salir", "Continuar",
			"Sonido: sí", "Sonido: no", "", "", "Carrera rápida", "Campeonato", "Dos jugadores",
			"Opciones", "Créditos", "Récords", "Contrarreloj" };

	// Help of RaceMenu state 5: an empty entry is a 6 px spacer, the last entry is never drawn.
	public static final String[] infoLines = { "Arriba o centro: acelerar", "Abajo: frenar",
			"Izquierda, derecha: inclinar", "", "Tecla izquierda: pausa", "",
			"Fuera de la pista pierdes", "velocidad; contra la valla", "por encima de 180 te caes.",
			"" };

	// Eight tracks and the random one; Track.setTheme names the track from here too.
	public static final String[] trackNames = { "Número 1", "Comienzo", "Granja", "Salvia",
			"Melocotón", "Púrpura", "Glaciar", "Jungla", "Aleatorio" };

	public static final String[] trackLabels = { "Clima", "Longitud", "Vueltas" };
	public static final String[] trackSoftKeys = { "Moto", "Correr" };
	public static final String onText = "Sí";
	public static final String offText = "No";
	public static final String[] careerOptions = { "Continuar", "Nuevo", "Menú" };
	public static final String[] careerLabels = { "Campeonato guardado", "Puntos", "Pista",
			"Categoría", "Clima" };
	/**
	 * There is one name per class, as rivalNames and pilotNames have one row per class; a new
	 * class needs an entry in all three.
	 */
	public static final String[] categoryNames = { "125cc", "250cc", "500cc" };
	public static final String[] resultOptions = { "Guardar y seguir", "Seguir", "Menú" };
	public static final String[] bikeSoftKeys = { "Cambiar", "Aceptar" };
	public static final String backText = "Volver";
	public static final String nameLabel = "Nombre";
	public static final String weatherLabel = "Clima";
	public static final String lockedText = "Bloqueado";
}
