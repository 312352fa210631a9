/*
 * STAND-IN for the measuring device on USB: a small libusb-0.1 (libusb-0.1.so.4) that Debian's
 * libusbJava.so links instead of the real one when its folder comes first on LD_LIBRARY_PATH.
 * It is not a USB library: it presents one bus with one device (vendor 0x0483, product 0x1200,
 * one configuration, interface 0, bulk endpoints 0x81 in and 0x01 out) and answers the commands
 * that USBHandler sends:
 *   [0x01]                 the next read gives 6 bytes: product id, version, model (16-bit LE)
 *   [2, 2, index]          the next read gives 47 bytes: a status byte and that material's set
 *   [2, 3, index, 46 bytes] stores that material's set
 * It keeps 30 factor sets, all zero at first, for the life of the process. A read with nothing
 * to answer gives the timeout error, as libusb does.
 */
#include <errno.h>
#include <string.h>
#include <usb.h>

#define MATERIALS_COUNT 30
#define FACTORS_SIZE 46

struct usb_dev_handle {
	struct usb_device *device;
};

static struct usb_bus bus;
static struct usb_device device;
static struct usb_config_descriptor config;
static struct usb_interface interface;
static struct usb_interface_descriptor altsetting;
static struct usb_endpoint_descriptor endpoints[2];
static struct usb_dev_handle handle;

static unsigned char factors[MATERIALS_COUNT][FACTORS_SIZE];
static unsigned char answer[1 + FACTORS_SIZE];
static int answerLength = 0;
static int found = 0;

static void setEndpoint(struct usb_endpoint_descriptor *ep, unsigned char address) {
	ep->bLength = USB_DT_ENDPOINT_SIZE;
	ep->bDescriptorType = USB_DT_ENDPOINT;
	ep->bEndpointAddress = address;
	ep->bmAttributes = USB_ENDPOINT_TYPE_BULK;
	ep->wMaxPacketSize = 64;
}

void usb_init(void) {
	bus.devices = &device;
	bus.root_dev = &device;
	bus.location = 1;
	strcpy(bus.dirname, "001");

	device.bus = &bus;
	device.devnum = 1;
	strcpy(device.filename, "001");
	device.descriptor.bLength = USB_DT_DEVICE_SIZE;
	device.descriptor.bDescriptorType = USB_DT_DEVICE;
	device.descriptor.bcdUSB = 0x0200;
	device.descriptor.bMaxPacketSize0 = 64;
	device.descriptor.idVendor = 0x0483;
	device.descriptor.idProduct = 0x1200;
	device.descriptor.bNumConfigurations = 1;
	device.config = &config;

	config.bLength = USB_DT_CONFIG_SIZE;
	config.bDescriptorType = USB_DT_CONFIG;
	config.wTotalLength = USB_DT_CONFIG_SIZE + USB_DT_INTERFACE_SIZE + 2 * USB_DT_ENDPOINT_SIZE;
	config.bNumInterfaces = 1;
	config.bConfigurationValue = 1;
	config.bmAttributes = 0x80;
	config.MaxPower = 50;
	config.interface = &interface;

	interface.altsetting = &altsetting;
	interface.num_altsetting = 1;

	altsetting.bLength = USB_DT_INTERFACE_SIZE;
	altsetting.bDescriptorType = USB_DT_INTERFACE;
	altsetting.bNumEndpoints = 2;
	altsetting.bInterfaceClass = USB_CLASS_VENDOR_SPEC;
	altsetting.endpoint = endpoints;
	setEndpoint(&endpoints[0], 0x81);
	setEndpoint(&endpoints[1], 0x01);
}

void usb_set_debug(int level) {
}

int usb_find_busses(void) {
	return found ? 0 : 1;
}

int usb_find_devices(void) {
	int changes = found ? 0 : 1;
	found = 1;
	return changes;
}

struct usb_bus *usb_get_busses(void) {
	return &bus;
}

char *usb_strerror(void) {
	return "no answer from the device";
}

usb_dev_handle *usb_open(struct usb_device *dev) {
	handle.device = dev;
	answerLength = 0;
	return &handle;
}

int usb_close(usb_dev_handle *dev) {
	return 0;
}

int usb_set_configuration(usb_dev_handle *dev, int configuration) {
	return 0;
}

int usb_claim_interface(usb_dev_handle *dev, int interface) {
	return 0;
}

int usb_release_interface(usb_dev_handle *dev, int interface) {
	return 0;
}

int usb_set_altinterface(usb_dev_handle *dev, int alternate) {
	return 0;
}

int usb_clear_halt(usb_dev_handle *dev, unsigned int ep) {
	return 0;
}

int usb_reset(usb_dev_handle *dev) {
	answerLength = 0;
	return 0;
}

int usb_bulk_write(usb_dev_handle *dev, int ep, const char *bytes, int size, int timeout) {
	const unsigned char *command = (const unsigned char *) bytes;

	if (size == 1 && command[0] == 0x01) {
		unsigned char specification[6] = {0x02, 0x00, 0x36, 0x01, 0x02, 0x00};
		memcpy(answer, specification, sizeof(specification));
		answerLength = sizeof(specification);
	}
	else if (size == 3 && command[0] == 2 && command[1] == 2 && command[2] < MATERIALS_COUNT) {
		answer[0] = 0;
		memcpy(answer + 1, factors[command[2]], FACTORS_SIZE);
		answerLength = 1 + FACTORS_SIZE;
	}
	else if (size >= 3 + FACTORS_SIZE && command[0] == 2 && command[1] == 3 && command[2] < MATERIALS_COUNT) {
		memcpy(factors[command[2]], command + 3, FACTORS_SIZE);
	}

	return size;
}

int usb_bulk_read(usb_dev_handle *dev, int ep, char *bytes, int size, int timeout) {
	int n = (size < answerLength) ? size : answerLength;

	if (answerLength == 0) {
		return -ETIMEDOUT;
	}

	memcpy(bytes, answer, n);
	answerLength = 0;
	return n;
}

int usb_interrupt_write(usb_dev_handle *dev, int ep, const char *bytes, int size, int timeout) {
	return usb_bulk_write(dev, ep, bytes, size, timeout);
}

int usb_interrupt_read(usb_dev_handle *dev, int ep, char *bytes, int size, int timeout) {
	return usb_bulk_read(dev, ep, bytes, size, timeout);
}

int usb_control_msg(usb_dev_handle *dev, int requesttype, int request, int value, int index,
		char *bytes, int size, int timeout) {
	return -ETIMEDOUT;
}

int usb_get_string(usb_dev_handle *dev, int index, int langid, char *buf, size_t buflen) {
	return -EINVAL;
}

int usb_get_string_simple(usb_dev_handle *dev, int index, char *buf, size_t buflen) {
	return -EINVAL;
}

int usb_get_descriptor(usb_dev_handle *udev, unsigned char type, unsigned char index, void *buf,
		int size) {
	return -EINVAL;
}

int usb_get_descriptor_by_endpoint(usb_dev_handle *udev, int ep, unsigned char type,
		unsigned char index, void *buf, int size) {
	return -EINVAL;
}
