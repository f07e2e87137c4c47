/*
 * Service interface whose calls a proxy sends to the remote service named in its annotation.
 */
package vn.daltenor.remoting.core;

import vn.daltenor.remoting.annotation.Service;

@Service(name="vn.daltenor.fooapp.service.SampleService")
public interface ISampleService {
	String sum(int a, String name);
}
