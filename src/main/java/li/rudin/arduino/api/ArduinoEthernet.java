package li.rudin.arduino.api;

/**
 * A board reached over a TCP connection.
 */
public interface ArduinoEthernet extends Arduino
{
}
