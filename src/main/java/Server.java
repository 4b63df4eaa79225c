/*
 * Runs a UDP time server on port 6001 that uses one static socket and two threads. The receiving
 * thread reads each datagram only to learn who sent it, and adds every new address and port pair
 * to a shared list as a Conexao. The sending thread loops forever over that list and sends each
 * client the current date as text, pausing two seconds before each send. The socket must be bound
 * in inicializarServidor before either thread starts, because both threads use it.
 */
import java.io.IOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Server implements Runnable {
    private static final Integer PORTA = 6001;
    /**
     * CopyOnWriteArrayList lets broadcast iterate over a snapshot while the receiver adds to the
     * list, so a client that registers during a pass is first served on the next pass.
     */
    private static List<Conexao> conexoes = new CopyOnWriteArrayList<>();
    private static DatagramSocket serverSocketUDP = null;
    private static Thread recepcao;
    private static Thread envio;

    public static void inicializarServidor() throws SocketException {
        // Binding fails with BindException if the port is already in use, and main catches it.
        serverSocketUDP = new DatagramSocket(PORTA);

        receberPacotes();
        enviarPacotes();
    }

    public static void receberPacotes() {
        recepcao = new Thread("recebimento_pacotes_servidor") {
            public void run() {
                while (true) {
                    synchronized (this) {
                        // The datagram body is never read, so the 28-byte buffer only bounds what
                        // is kept; longer datagrams are truncated.
                        byte[] buffer = new byte[28];
                        DatagramPacket dgpacket = new DatagramPacket(buffer, buffer.length);

                        try {
                            serverSocketUDP.receive(dgpacket);
                            // Only the registration side effect matters here; the returned id is
                            // not used.
                            validarPacote(dgpacket);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };

        recepcao.start();
    }

    public static void enviarPacotes() {
        envio = new Thread("envio_pacotes_servidor") {
            public void run(){
              while(true) {
                  try {
                      broadcast();
                  } catch (IOException | InterruptedException  e) {
                      // An exception ends the current pass, so later clients miss that round, but
                      // the loop keeps running.
                      System.out.println("Erro ao enviar o pacote" + e.getMessage());
                  }
              }
            }
        };
        envio.start();
    }

    public static void main(String[] args) throws SocketException {
        System.out.println("O servidor NTP está no ar!");

        try {
            inicializarServidor();
        } catch (BindException be) {
            System.out.println(be.getMessage());
        } catch (Exception e) {
            // On any other startup failure, the socket is closed if it was already bound.
            if(serverSocketUDP != null) serverSocketUDP.close();
            e.printStackTrace();
        }
    }

    @Override
    public void run() {

    }

    // Returns the id of the connection matching the packet's sender address and port, registering a new one if none exists
    private static Integer validarPacote(DatagramPacket pacote) throws UnknownHostException {

        for (Conexao conexao : conexoes) {

            // Clients are matched by host address string plus port, so one host using two ports
            // counts as two clients.
            if(pacote != null && pacote.getAddress().getHostAddress().equalsIgnoreCase(conexao.getIp().getHostAddress())
                    && pacote.getPort() == conexao.getPorta()) {
                return conexao.getId();
            }
        }
        // Ids come from the list size; the first client gets 1 and the third gets 3, and only the
        // receiving thread adds entries.
        Conexao novaConexao = new Conexao(conexoes.size() + 1,pacote.getAddress(), pacote.getPort(), serverSocketUDP);
        conexoes.add(novaConexao);
        return novaConexao.getId();
    }

    public static void broadcast() throws IOException, InterruptedException {
        for (Conexao conexao : conexoes) {
            // With three clients, each one gets a message about every six seconds, because the
            // pause comes before every send.
            Thread.sleep(2000);
            Date date = new Date();
            String mensagemEnvio = date.toString();
            byte[] bufferEnvio = mensagemEnvio.getBytes(StandardCharsets.UTF_8);
            conexao.enviarPacote(bufferEnvio);
        }
    }
}
