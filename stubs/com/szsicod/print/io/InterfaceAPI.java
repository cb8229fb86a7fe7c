// Stand-in for the Rockchip printer SDK's InterfaceAPI (a device): the port a PrinterAPI connects through.
package com.szsicod.print.io;

public interface InterfaceAPI {
}
